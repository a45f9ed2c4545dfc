// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// AdaptiveTrackSelection, with its factory (a_3) over a bandwidth meter.
package com.google.android.exoplayer2.f;

import com.google.android.exoplayer2.g.k;

public class a_2 {

    public static class a_3 {
        final k bandwidthMeter;

        public a_3(k bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
