/*
 * Receives an ObservableScrollView's new and previous scroll offsets on each scroll change.
 */
package com.calvazo.id.app.calvazo.listener;

import com.calvazo.id.app.calvazo.custom.ObservableScrollView;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
