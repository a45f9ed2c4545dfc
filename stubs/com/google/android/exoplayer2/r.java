// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// Timeline: one window per media source, with its duration in milliseconds (-1 when unknown).
package com.google.android.exoplayer2;

public class r {

    private final long[] durations;

    public r(long[] durations) {
        this.durations = durations;
    }

    public int getWindowCount() {
        return durations.length;
    }
}
