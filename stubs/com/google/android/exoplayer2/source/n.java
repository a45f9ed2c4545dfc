// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// TrackGroupArray: b is the number of groups.
package com.google.android.exoplayer2.source;

public class n {

    public final int b;

    public n(int length) {
        this.b = length;
    }
}
