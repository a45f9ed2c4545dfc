// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// DrmSessionManager.
package com.google.android.exoplayer2.drm;

public interface c_2<T extends f> {
}
