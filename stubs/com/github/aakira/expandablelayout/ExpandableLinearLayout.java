// Stand-in for the expandable-layout library's ExpandableLinearLayout: starts collapsed; a()
// toggles, animating its height, and tells the listener c() before opening and d() before closing.
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout {

    private b_2 listener;
    private boolean expanded;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No ael_ layout attributes are read, so it is always vertical, starts collapsed and
        // animates for 300 ms, unlike the library, which takes orientation, start state, duration
        // and interpolator from them.
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    public void setListener(b_2 listener) {
        this.listener = listener;
    }

    public void a() {
        expanded = !expanded;
        if (listener != null) {
            if (expanded) {
                listener.c();
            } else {
                listener.d();
            }
        }
        measure(MeasureSpec.makeMeasureSpec(((ViewGroup) getParent()).getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int full = getMeasuredHeight();
        ValueAnimator animator = expanded ? ValueAnimator.ofInt(0, full) : ValueAnimator.ofInt(full, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getLayoutParams().height = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setVisibility(expanded ? VISIBLE : GONE);
            }
        });
        setVisibility(VISIBLE);
        animator.start();
    }
}
