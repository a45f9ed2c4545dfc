// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// HlsMediaSource: opens the playlist.
package com.google.android.exoplayer2.source.b;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.g.f;
import com.google.android.exoplayer2.source.UriMediaSource;
import com.google.android.exoplayer2.source.a;

public class h extends UriMediaSource {

    public h(Uri uri, f.a_2 dataSourceFactory, Handler eventHandler, a eventListener) {
        super(uri, dataSourceFactory, eventHandler, eventListener);
    }
}
