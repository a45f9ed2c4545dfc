// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// MediaCodecRenderer, with its DecoderInitializationException (c: the decoder's name, b: whether a
// secure decoder was needed). The stand-in has no decoders, so it never raises it.
package com.google.android.exoplayer2.d;

public class b_2 {

    public static class a_2 extends Exception {
        public final String c;
        public final boolean b;

        public a_2(String decoderName, boolean secureDecoderRequired) {
            this.c = decoderName;
            this.b = secureDecoderRequired;
        }
    }
}
