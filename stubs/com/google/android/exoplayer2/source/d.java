// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// ConcatenatingMediaSource: the windows of each source in turn.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class d implements i {

    private final i[] sources;

    public d(i... sources) {
        this.sources = sources;
    }

    @Override
    public List<Window> a() throws IOException {
        List<Window> windows = new ArrayList<>();
        for (i source : sources) {
            windows.addAll(source.a());
        }
        return windows;
    }
}
