// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// DefaultDataSourceFactory: HTTP(S) URIs through the given HTTP factory, other URIs (file,
// content) through the content resolver.
package com.google.android.exoplayer2.g;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class m implements f.a_2 {

    private final Context context;
    private final q.b_2 httpFactory;

    public m(Context context, k bandwidthMeter, q.b_2 httpFactory) {
        this.context = context.getApplicationContext();
        this.httpFactory = httpFactory;
    }

    @Override
    public f a() {
        return new f() {
            private f http;
            private InputStream local;

            @Override
            public long a(Uri uri) throws IOException {
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    http = httpFactory.a();
                    return http.a(uri);
                }
                // Every scheme but http and https goes to the content resolver, with the length
                // given as unknown, where ExoPlayer's DefaultDataSource sends schemes it does not
                // handle itself to the HTTP source.
                local = context.getContentResolver().openInputStream(uri);
                if (local == null) {
                    throw new IOException("Cannot open " + uri);
                }
                return -1;
            }

            @Override
            public String b(String headerName) {
                return http != null ? http.b(headerName) : null;
            }

            @Override
            public void a() {
                if (http != null) {
                    http.a();
                }
                try {
                    if (local != null) {
                        local.close();
                    }
                } catch (IOException ignored) {
                    // nothing was read from it
                }
            }
        };
    }
}
