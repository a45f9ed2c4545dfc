/*
 * Animates a TextView's height between a three-line cut and its full text. toggle measures the
 * target height, lifts the line limit for the duration, and drives layoutParams.height on each
 * frame. When the animation ends, the end listener flips the state and returns the height to
 * WRAP_CONTENT.
 */
package com.calvazo.id.app.calvazo.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Text cut to a few lines that animates open to its full height and back. isExpanded() changes
 * when the animation ends, so right after toggle() it still tells the state the toggle started
 * from.
 */
public class CustomExpandableTextView extends AppCompatTextView {

    private static final int COLLAPSED_LINES = 3;
    private static final int DURATION = 300;

    /**
     * Can be replaced with setInterpolator; a change applies from the next toggle on.
     */
    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private boolean expanded;
    private boolean animating;

    public CustomExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        // Taps during an animation are dropped, so the start and end heights always come from a
        // settled view.
        if (animating) {
            return;
        }
        animating = true;
        // Needs a laid-out view that has layout params. The width and height come from the last
        // layout, and each frame writes getLayoutParams().height.
        int startHeight = getHeight();
        setMaxLines(expanded ? COLLAPSED_LINES : Integer.MAX_VALUE);
        // Measuring at the current width with unlimited height gives the target height. For
        // example, 60 px collapsed and 200 px full animates from 60 to 200 over 300 ms.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int endHeight = getMeasuredHeight();
        // Collapsing keeps the whole text visible while the height shrinks.
        setMaxLines(Integer.MAX_VALUE);

        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.setDuration(DURATION);
        animator.setInterpolator(interpolator);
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
                expanded = !expanded;
                animating = false;
                setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
                // Returning to WRAP_CONTENT lets later text or width changes size the view again,
                // instead of it keeping the last animated height.
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                requestLayout();
            }
        });
        animator.start();
    }
}
