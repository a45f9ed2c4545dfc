/*
 * SwipeRefreshLayout subclass providing only the constructor that XML inflation calls; refresh
 * behavior is unchanged.
 */
package com.calvazo.id.app.calvazo.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
