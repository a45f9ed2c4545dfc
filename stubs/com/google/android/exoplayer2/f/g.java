// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// TrackSelectionArray: the stand-in selects every track, so it holds only their number.
package com.google.android.exoplayer2.f;

public class g {

    public final int a;

    public g(int length) {
        this.a = length;
    }
}
