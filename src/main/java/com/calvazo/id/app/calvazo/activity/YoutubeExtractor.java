/*
 * Fetches one video's stream address on a new background thread and reports to the
 * ExtractionListener on the main thread. extract builds the request from videoId and parses the
 * first reply line as a query string. It then turns the result into either a Result or an Error.
 * Each call starts its own thread.
 */
package com.calvazo.id.app.calvazo.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the YouTube host for a video's stream off the main thread and answers on the main thread.
 * The host replies form-encoded: "status=ok&url=..." or "status=fail&reason=...".
 */
public class YoutubeExtractor {

    public interface ExtractionListener {
        void onSuccess(Result streams);

        void onFailure(Error error);
    }

    public static class Result {
        private final Uri uri;

        Result(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    private final String videoId;

    public YoutubeExtractor(String videoId) {
        this.videoId = videoId;
    }

    public void extract(final ExtractionListener listener) {
        // The handler is bound to the main looper, so listener methods run on the main thread
        // whichever thread called extract.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status;
                String url = null;
                String reason = null;
                try {
                    // When set, the system property replaces the default host. Because the path is
                    // appended directly, the value must end in a slash.
                    String host = System.getProperty("calvazo.youtube.url", "https://www.youtube.com/");
                    HttpURLConnection connection = (HttpURLConnection) new URL(host + "get_video_info?video_id="
                            + Uri.encode(videoId)).openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    // Prefixing "?" lets Uri parse the line as a query, so getQueryParameter
                    // decodes each field. For example, a reply of "status=fail&reason=x" gives
                    // status "fail" and reason "x". An empty body gives no status.
                    Uri reply = Uri.parse("?" + in.readLine());
                    in.close();
                    status = reply.getQueryParameter("status");
                    url = reply.getQueryParameter("url");
                    reason = reply.getQueryParameter("reason");
                } catch (Exception e) {
                    // Any exception, whether from the network or from parsing, becomes a failure
                    // carrying its toString.
                    status = "fail";
                    reason = e.toString();
                }
                // Success needs status "ok" and a url. A reply of "ok" without a url falls through
                // to onFailure, whose message is then null unless a reason also came.
                final Uri stream = "ok".equals(status) && url != null ? Uri.parse(url) : null;
                final String failure = reason;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stream != null) {
                            listener.onSuccess(new Result(stream));
                        } else {
                            listener.onFailure(new Error(failure));
                        }
                    }
                });
            }
        }).start();
    }
}
