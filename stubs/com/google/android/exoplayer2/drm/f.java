// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// FrameworkMediaCrypto.
package com.google.android.exoplayer2.drm;

public class f {
}
