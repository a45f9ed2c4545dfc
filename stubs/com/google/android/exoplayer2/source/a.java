// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// The media sources' event listener: a load error.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface a {
    void a(IOException error);
}
