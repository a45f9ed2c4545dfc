// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// MetadataRenderer.Output: the stand-in reads no metadata, so it reports nothing here.
package com.google.android.exoplayer2.metadata.e;

public interface a_2 {
}
