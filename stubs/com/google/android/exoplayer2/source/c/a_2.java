// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// DefaultSsChunkSource, with its factory (a_3) over a data source factory.
package com.google.android.exoplayer2.source.c;

import com.google.android.exoplayer2.g.f;

public class a_2 {

    public static class a_3 {
        final f.a_2 dataSourceFactory;

        public a_3(f.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
