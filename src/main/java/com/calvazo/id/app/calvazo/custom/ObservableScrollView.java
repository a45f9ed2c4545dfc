/*
 * Passes each scroll change of a ScrollView to one listener, after the normal scroll handling has
 * run. A later setScrollViewListener replaces the earlier listener, and with none set the view
 * behaves as a plain ScrollView.
 */
package com.calvazo.id.app.calvazo.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.calvazo.id.app.calvazo.listener.ScrollViewListener;

/**
 * ScrollView that reports every scroll change to its ScrollViewListener.
 */
public class ObservableScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // The listener receives this view along with the new and old offsets.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
