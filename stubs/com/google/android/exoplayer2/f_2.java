// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// ExoPlayerFactory.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.c_2;
import com.google.android.exoplayer2.drm.f;

public class f_2 {

    public static q a(Context context, com.google.android.exoplayer2.f.c_2 trackSelector,
                      com.google.android.exoplayer2.c_2 loadControl, c_2<f> drmSessionManager,
                      int extensionRendererMode) {
        // Ignores every argument but the track selector, unlike ExoPlayer.
        return new q(trackSelector);
    }
}
