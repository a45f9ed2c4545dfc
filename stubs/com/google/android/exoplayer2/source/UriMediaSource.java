// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// The media sources' common part: a() opens the URI through the data source; the duration comes
// from the X-Content-Duration header (seconds) and the track types from the Content-Type (audio/*
// holds audio only, anything else video and audio). Nothing is decoded. A load error is told to the
// listener on its handler and thrown.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.g.f;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public abstract class UriMediaSource implements i {

    private final Uri uri;
    private final f.a_2 dataSourceFactory;
    private final Handler eventHandler;
    private final a eventListener;

    protected UriMediaSource(Uri uri, f.a_2 dataSourceFactory, Handler eventHandler, a eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public List<Window> a() throws IOException {
        f dataSource = dataSourceFactory.a();
        try {
            dataSource.a(uri);
            String duration = dataSource.b("X-Content-Duration");
            String contentType = dataSource.b("Content-Type");
            long durationMs = duration == null ? -1 : (long) (Double.parseDouble(duration) * 1000);
            int[] trackTypes = contentType != null && contentType.startsWith("audio/")
                    ? new int[]{1} : new int[]{2, 1};
            return Collections.singletonList(new Window(durationMs, trackTypes));
        } catch (final IOException e) {
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.a(e);
                    }
                });
            }
            throw e;
        } finally {
            dataSource.a();
        }
    }
}
