// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// DefaultTrackSelector.
package com.google.android.exoplayer2.f;

public class c_2 extends e {

    final com.google.android.exoplayer2.f.a_2.a_3 trackSelectionFactory;

    public c_2(com.google.android.exoplayer2.f.a_2.a_3 trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
