// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// HttpMediaDrmCallback: the licence server's URL and the key request properties.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.g.q;

import java.util.HashMap;
import java.util.Map;

public class h {

    final String licenseUrl;
    final q.b_2 dataSourceFactory;
    final Map<String, String> keyRequestProperties = new HashMap<>();

    public h(String licenseUrl, q.b_2 dataSourceFactory) {
        this.licenseUrl = licenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void a(String name, String value) {
        keyRequestProperties.put(name, value);
    }
}
