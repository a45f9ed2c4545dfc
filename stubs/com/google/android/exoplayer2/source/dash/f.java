// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// DefaultDashChunkSource, with its factory (a_2) over a data source factory.
package com.google.android.exoplayer2.source.dash;

public class f {

    public static class a_2 {
        final com.google.android.exoplayer2.g.f.a_2 dataSourceFactory;

        public a_2(com.google.android.exoplayer2.g.f.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
