// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// MediaSource: a() opens the media of each window, off the main thread.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.util.List;

public interface i {

    List<Window> a() throws IOException;

    /**
     * A window as opened: its duration in milliseconds (-1 when unknown) and its track types
     * (1 audio, 2 video).
     */
    class Window {
        public final long durationMs;
        public final int[] trackTypes;

        public Window(long durationMs, int[] trackTypes) {
            this.durationMs = durationMs;
            this.trackTypes = trackTypes;
        }
    }
}
