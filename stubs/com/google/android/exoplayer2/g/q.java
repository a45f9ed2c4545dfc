// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// HttpDataSource and its factory.
package com.google.android.exoplayer2.g;

public interface q extends f {

    interface b_2 extends f.a_2 {
    }
}
