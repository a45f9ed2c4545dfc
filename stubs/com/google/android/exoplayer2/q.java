// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// SimpleExoPlayer: a plain player with no decoding or rendering. Preparing opens the sources off
// the main thread; on the main looper it then reports the timeline and tracks and becomes ready (3),
// or reports the load error as a source d_2 and goes idle (1). While ready and asked to play, the
// position follows the clock through each window of known duration and the player ends (4) after
// the last.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.i;
import com.google.android.exoplayer2.source.n;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class q implements e_2 {

    private static final int[] RENDERER_TYPES = {2, 1, 3};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final com.google.android.exoplayer2.f.c_2 trackSelector;
    private final List<e_2.a_2> listeners = new CopyOnWriteArrayList<>();
    private List<i.Window> windows = Collections.emptyList();
    private boolean playWhenReady;
    private int state = 1;
    private int window;
    private long positionMs;
    private long positionTime;
    private int loadGeneration;

    private final Runnable windowEnd = new Runnable() {
        @Override
        public void run() {
            positionMs = 0;
            positionTime = SystemClock.elapsedRealtime();
            if (window + 1 < windows.size()) {
                window++;
                trackSelector.setTracks(RENDERER_TYPES, windows.get(window).trackTypes);
                for (e_2.a_2 listener : listeners) {
                    listener.a();
                }
                schedule();
            } else {
                positionMs = windows.get(window).durationMs;
                setState(4);
            }
        }
    };

    q(com.google.android.exoplayer2.f.c_2 trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void a(e_2.a_2 listener) {
        listeners.add(listener);
    }

    public void removeListener(e_2.a_2 listener) {
        listeners.remove(listener);
    }

    /**
     * Audio renderer events: the stand-in renders nothing, so the listener hears nothing.
     */
    public void a(com.google.android.exoplayer2.a.d listener) {
    }

    /**
     * Video renderer events: the stand-in renders nothing, so the listener hears nothing.
     */
    public void a(com.google.android.exoplayer2.i.e listener) {
    }

    /**
     * Metadata output: the stand-in reads no metadata, so the output gets nothing.
     */
    public void a(com.google.android.exoplayer2.metadata.e.a_2 output) {
    }

    public void a(boolean playWhenReady) {
        positionMs = h();
        positionTime = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        schedule();
        // Listeners hear the state on every call, even when playWhenReady did not change, where
        // ExoPlayer notifies them only on a change.
        notifyState();
    }

    public boolean b() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    /**
     * The track type the renderer plays.
     */
    public int a(int renderer) {
        return RENDERER_TYPES[renderer];
    }

    public void a(int windowIndex, long positionMs) {
        // The window index is not checked against the windows, where ExoPlayer throws
        // IllegalSeekPositionException for an index past the timeline.
        window = windowIndex;
        this.positionMs = Math.max(0, positionMs);
        positionTime = SystemClock.elapsedRealtime();
        schedule();
        for (e_2.a_2 listener : listeners) {
            listener.a();
        }
    }

    public void a(final i mediaSource, boolean resetPosition, boolean resetState) {
        // resetState is ignored, so the old windows stay until the load completes, where ExoPlayer
        // empties the timeline at once when asked to reset the state.
        final int generation = ++loadGeneration;
        if (resetPosition) {
            window = 0;
            positionMs = 0;
        }
        setState(2);
        for (e_2.a_2 listener : listeners) {
            listener.a(true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<i.Window> loaded = mediaSource.a();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == loadGeneration) {
                                prepared(loaded);
                            }
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == loadGeneration) {
                                failed(e);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void prepared(List<i.Window> loaded) {
        windows = loaded;
        window = Math.min(window, loaded.size() - 1);
        long[] durations = new long[loaded.size()];
        for (int w = 0; w < durations.length; w++) {
            durations[w] = loaded.get(w).durationMs;
        }
        int[] trackTypes = loaded.get(window).trackTypes;
        trackSelector.setTracks(RENDERER_TYPES, trackTypes);
        for (e_2.a_2 listener : listeners) {
            listener.a(false);
            listener.a(new r(durations), null);
            listener.a(new n(trackTypes.length), new com.google.android.exoplayer2.f.g(trackTypes.length));
        }
        positionTime = SystemClock.elapsedRealtime();
        setState(3);
        schedule();
    }

    private void failed(IOException error) {
        setState(1);
        d_2 exception = new d_2(0, error);
        for (e_2.a_2 listener : listeners) {
            listener.a(false);
            listener.a(exception);
        }
    }

    /**
     * Releases the player: loading is dropped and no more events are sent.
     */
    public void c() {
        loadGeneration++;
        handler.removeCallbacks(windowEnd);
        listeners.clear();
        state = 1;
    }

    public int f() {
        return window;
    }

    /**
     * Whether the current window can be seeked in: its duration is known.
     */
    public boolean j() {
        // A known duration counts as seekable in this stub, where ExoPlayer reads the window's own
        // seekable flag from the timeline.
        return window < windows.size() && windows.get(window).durationMs >= 0;
    }

    public long getDuration() {
        // An unknown duration or a window past the list gives -1 here, where ExoPlayer gives
        // C.TIME_UNSET.
        return window < windows.size() ? windows.get(window).durationMs : -1;
    }

    /**
     * The position in the current window, in milliseconds.
     */
    public long h() {
        long position = positionMs;
        if (playWhenReady && state == 3) {
            position += SystemClock.elapsedRealtime() - positionTime;
        }
        long duration = getDuration();
        return duration >= 0 ? Math.min(position, duration) : position;
    }

    private void schedule() {
        handler.removeCallbacks(windowEnd);
        if (playWhenReady && state == 3 && getDuration() >= 0) {
            handler.postDelayed(windowEnd, getDuration() - h());
        }
    }

    private void setState(int state) {
        this.state = state;
        notifyState();
    }

    private void notifyState() {
        for (e_2.a_2 listener : listeners) {
            listener.a(playWhenReady, state);
        }
    }
}
