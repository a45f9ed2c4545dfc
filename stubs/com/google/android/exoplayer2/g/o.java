// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// DefaultHttpDataSourceFactory: HTTP data sources that send the user agent; a reply other than 2xx
// fails the open.
package com.google.android.exoplayer2.g;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class o implements q.b_2 {

    private final String userAgent;

    public o(String userAgent, k bandwidthMeter) {
        this.userAgent = userAgent;
    }

    @Override
    public q a() {
        return new q() {
            private HttpURLConnection connection;

            @Override
            public long a(Uri uri) throws IOException {
                // No connect or read timeout is set, so the connection's defaults apply, where
                // ExoPlayer's factory sets eight-second timeouts.
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    connection.disconnect();
                    throw new IOException("Response code: " + code);
                }
                return connection.getContentLength();
            }

            @Override
            public String b(String headerName) {
                return connection.getHeaderField(headerName);
            }

            @Override
            public void a() {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        };
    }
}
