/*
 * Fixed Integer values shared across the app for padding, spacing, timing and a cache capacity; no
 * units are stated here.
 */
package com.calvazo.id.app.calvazo.util;

public class LayoutConstants {

    public static final Integer paddingInner = 5;
    public static final Integer previewMinutes = 30;

    public static final Integer hideControlsTicks = 50;

    public static final Integer timerMinutes = 500;
    public static final Integer CACHE_CAPACITY = 500;
    public static final Integer paddingOuter = 15;
    public static final Integer SPACING = 30;

}
