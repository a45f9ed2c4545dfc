// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// DashMediaSource: opens the manifest.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.UriMediaSource;
import com.google.android.exoplayer2.source.a;

public class c_2 extends UriMediaSource {

    public c_2(Uri uri, com.google.android.exoplayer2.g.f.a_2 manifestDataSourceFactory, f.a_2 chunkSourceFactory,
               Handler eventHandler, a eventListener) {
        super(uri, manifestDataSourceFactory, eventHandler, eventListener);
    }
}
