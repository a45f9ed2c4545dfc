/*
 * Static helpers that make a view appear, either by fading its alpha from 0 to 1 or by a circular
 * reveal centred near its right edge. Both set the view VISIBLE first and report progress through
 * AnimationListener. fadeInView uses the compat ViewPropertyAnimator, which runs on any API level,
 * while reveal builds a platform Animator and therefore needs API 21.
 */
package com.miguelcatalan.materialsearchview.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Class that wraps revealing animation: a circular reveal animator and a fade in animation.
 */
public class AnimationUtil {
    /**
     * These are public mutable statics, so a change made anywhere affects every later reader.
     */
    public static int ANIMATION_DURATION_SHORT = 150;
    public static int ANIMATION_DURATION_MEDIUM = 400;
    public static int ANIMATION_DURATION_LONG = 800;

    public interface AnimationListener {
        /**
         * Returning true means the callback handled the start itself, so the fade-in leaves the
         * drawing cache alone. Returning false lets the fade-in turn the cache on.
         */
        boolean onAnimationStart(View view);

        /**
         * Returning false on end lets the fade-in turn the drawing cache off again, pairing with
         * the start case.
         */
        boolean onAnimationEnd(View view);

        /**
         * The return value of cancel is never read: fadeInView's cancel handler is empty, and
         * reveal ignores every return value.
         */
        boolean onAnimationCancel(View view);
    }

    /**
     * Fades the view in over the given duration. With a null callback no listener is attached, so
     * the drawing cache is never touched.
     */
    public static void fadeInView(final View view, int duration, final AnimationListener callback) {
        view.setVisibility(View.VISIBLE);
        // Starting at alpha 0 gives the animation to 1.0 a visible range, even if the view was
        // opaque before.
        view.setAlpha(0f);
        // Stays null when there is no callback, so setListener below gets null and no start or end
        // hook runs.
        ViewPropertyAnimatorListener listener = null;
        if (callback != null) {
            listener = new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    if (!callback.onAnimationStart(view)) {
                        view.setDrawingCacheEnabled(true);
                    }
                }

                @Override
                public void onAnimationEnd(View view) {
                    if (!callback.onAnimationEnd(view)) {
                        view.setDrawingCacheEnabled(false);
                    }
                }

                @Override
                public void onAnimationCancel(View view) {
                }
            };
        }
        // The animator starts by itself once it is configured, so the method returns at once
        // without waiting for the fade to finish.
        ViewCompat.animate(view).alpha(1.0F).setDuration(duration).setListener(listener);
    }

    /**
     * Circular reveal needs API 21. The callback must not be null, and its return values are
     * ignored here. The view must already be laid out, because the centre and radius come from its
     * measured size.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public static void reveal(final View view, final AnimationListener callback) {


        // The centre sits 24dp in from the right edge. For example, a 1080x168 px view at density
        // 3 gets a centre of (1008, 84) and an end radius of 1080.
        int x = view.getWidth() - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24, view.getResources().getDisplayMetrics());
        int y = view.getHeight() / 2;
        float startRadius = 0;
        float endRadius = Math.max(view.getWidth(), view.getHeight());

        Animator animator = ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius);

        // The view is made visible before start so the growing clip has content to show.
        view.setVisibility(View.VISIBLE);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback's booleans are dropped here, so reveal, unlike fadeInView, never
                // toggles the drawing cache.
                callback.onAnimationEnd(view);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                callback.onAnimationStart(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                callback.onAnimationCancel(view);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // start returns at once, and start, end and cancel arrive later through the listener, so
        // code that follows reveal cannot assume the view is fully shown yet.
        animator.start();
    }
}
