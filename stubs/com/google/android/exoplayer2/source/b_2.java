// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// BehindLiveWindowException.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public class b_2 extends IOException {
}
