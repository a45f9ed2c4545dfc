// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// AudioRendererEventListener: the stand-in decodes and renders nothing, so it reports nothing here.
package com.google.android.exoplayer2.a;

public interface d {
}
