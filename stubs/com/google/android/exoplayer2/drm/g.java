// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// FrameworkMediaDrm: the stand-in device supports no DRM scheme.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public class g {

    public static g a(UUID uuid) throws k {
        throw new k(1);
    }
}
