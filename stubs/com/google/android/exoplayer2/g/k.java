// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// DefaultBandwidthMeter: the stand-in streams nothing, so it has nothing to measure.
package com.google.android.exoplayer2.g;

public class k {
}
