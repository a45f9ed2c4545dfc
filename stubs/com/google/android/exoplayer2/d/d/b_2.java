// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// MediaCodecUtil.DecoderQueryException.
package com.google.android.exoplayer2.d.d;

public class b_2 extends Exception {
}
