// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// DefaultExtractorsFactory: the stand-in extracts nothing from the media.
package com.google.android.exoplayer2.c;

public class c_2 {
}
