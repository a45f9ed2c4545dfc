// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// SsMediaSource: opens the manifest.
package com.google.android.exoplayer2.source.c;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.g.f;
import com.google.android.exoplayer2.source.UriMediaSource;
import com.google.android.exoplayer2.source.a;

public class d extends UriMediaSource {

    public d(Uri uri, f.a_2 manifestDataSourceFactory, a_2.a_3 chunkSourceFactory, Handler eventHandler,
             a eventListener) {
        super(uri, manifestDataSourceFactory, eventHandler, eventListener);
    }
}
