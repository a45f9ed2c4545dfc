// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// VideoRendererEventListener: the stand-in decodes and renders nothing, so it reports nothing here.
package com.google.android.exoplayer2.i;

public interface e {
}
