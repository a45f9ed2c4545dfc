// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// DefaultDrmSessionManager: holds the scheme, the DRM, the licence callback and the listener.
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

public class a_2<T extends f> implements c_2<T> {

    /**
     * DRM session events.
     */
    public interface a_3 {
        void a(Exception error);
    }

    final UUID uuid;
    final g mediaDrm;
    final h callback;
    final Handler eventHandler;
    final a_3 eventListener;

    public a_2(UUID uuid, g mediaDrm, h callback, HashMap<String, String> optionalKeyRequestParameters,
               Handler eventHandler, a_3 eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }
}
