package com.calvazo.id.app.calvazo.util;

/**
 * Values are boxed Integer, so compare them with equals(); == on two Integers checks identity, not
 * value.
 */
public class LayoutConstants {

    public static final Integer MIN_ROWS = 5;
    public static final Integer PREVIEW_COUNT = 30;

    public static final Integer MAX_RESULTS = 50;

    public static final Integer PAGE_LIMIT = 500;
    public static final Integer CACHE_CAPACITY = 500;
    public static final Integer RETRY_COUNT = 15;
    public static final Integer TIMEOUT_SECONDS = 30;

}
