// Stand-in for the IMA SDK's AdError.
package com.google.ads.interactivemedia.v3.api;

/**
 * No error code or type.
 */
public class AdError extends Exception {

    AdError(String message) {
        super(message);
    }
}
