/*
 * Static helpers for a video player: scaling a color's alpha, testing whether a color is light,
 * reading a color or drawable from the current theme, and formatting millisecond positions as
 * clock text.
 */
package com.calvazo.id.app.calvazo.custom.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.concurrent.TimeUnit;

class PlayerUtils {

    public static int withAlpha(int color, float alpha) {
        // Scales the color's existing alpha rather than replacing it: alpha 255 with 0.5 gives
        // Math.round(127.5) = 128, and alpha 100 with 0.5 gives 50. The RGB channels are
        // unchanged.
        int a = Math.round(Color.alpha(color) * alpha);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a, r, g, b);
    }

    public static int getThemeColor(Context context, int attr) {
        // Returns 0, a fully transparent color, when the theme defines no color for attr.
        return getThemeColorOrDefault(context, attr, 0);
    }

    public static int getThemeColorOrDefault(Context context, int attr, int defaultColor) {
        // With a one-entry attribute array the value is always at index 0; the finally block
        // recycles the TypedArray even if reading throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, defaultColor);
        } finally {
            a.recycle();
        }
    }

    private static Drawable getThemeDrawableOrDefault(Context context, int attr, Drawable defaultValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            Drawable result = a.getDrawable(0);
            // Only a null drawable falls back to the default; when both are null, null is
            // returned.
            if (result == null && defaultValue != null) {
                return defaultValue;
            }
            return result;
        } finally {
            a.recycle();
        }
    }

    public static Drawable getThemeDrawable(Context context, int attr) {
        return getThemeDrawableOrDefault(context, attr, null);
    }


    public static String formatTime(long millis) {

        String output;

            // One hour or more gives HH:MM:SS. For example, 3,725,000 ms is 1 h, 62 - 60 = 2 min
            // and 3725 - 3720 = 5 s, giving "01:02:05". Hours are not capped, so 100 h prints as
            // "100:00:00".
            if(millis >= 60L * 60L * 1000L) {
                output = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
            } else {
                // Under an hour the hour term is zero, so 125,000 ms gives "02:05".
                output = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
            }
            return output;
    }
    public static String formatTimeWithHours(long millis, boolean showHours) {
        String output;

        // Same split as formatTime with the branches swapped; exactly 3,600,000 ms takes the
        // HH:MM:SS branch and gives "01:00:00".
        if(millis < 60L * 60L * 1000L) {
            output = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        } else {
            output = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        }
        return output;
    }
    public static boolean isLightColor(int color) {
        // A weighted sum of RGB scaled to 0..1. Pure red (255,0,0) gives 0.299 and counts as dark,
        // while pure green gives 0.587 and counts as light.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // True when luminance is above 0.5. White gives true and black gives false.
        return 1 - luminance < 0.5;
    }
}
