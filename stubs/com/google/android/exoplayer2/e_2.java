// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// ExoPlayer: the player interface and its event listener.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.n;

public interface e_2 {

    /**
     * Player events: loading, state (1 idle, 2 buffering, 3 ready, 4 ended), timeline, tracks,
     * errors and position discontinuities.
     */
    interface a_2 {
        void a(boolean isLoading);

        void a(boolean playWhenReady, int playbackState);

        void a(r timeline, Object manifest);

        void a(n trackGroups, com.google.android.exoplayer2.f.g trackSelections);

        void a(d_2 error);

        void a();
    }
}
