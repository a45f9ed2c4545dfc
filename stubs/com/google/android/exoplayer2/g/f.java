// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// DataSource: opens a URI (returning its length, -1 when unknown), answers its response headers,
// closes. Nested a_2 is its factory.
package com.google.android.exoplayer2.g;

import android.net.Uri;

import java.io.IOException;

public interface f {

    long a(Uri uri) throws IOException;

    String b(String headerName);

    void a();

    interface a_2 {
        f a();
    }
}
