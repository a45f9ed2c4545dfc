// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// ExtractorMediaSource: a progressive media file.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.c.c_2;
import com.google.android.exoplayer2.g.f;

public class g extends UriMediaSource {

    public g(Uri uri, f.a_2 dataSourceFactory, c_2 extractorsFactory, Handler eventHandler, a eventListener) {
        super(uri, dataSourceFactory, eventHandler, eventListener);
    }
}
