// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// DefaultLoadControl: the stand-in buffers whole sources, so it has nothing to tune.
package com.google.android.exoplayer2;

public class c_2 {
}
