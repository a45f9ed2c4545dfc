// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// UnsupportedDrmException: a is the reason, 1 for an unsupported scheme.
package com.google.android.exoplayer2.drm;

public class k extends Exception {

    public final int a;

    public k(int reason) {
        this.a = reason;
    }
}
