// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// PlaybackControlView: a play/pause button over the player. Shown, it hides itself after three
// seconds; each change of visibility is told to the visibility listener (c_2).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.r;
import com.google.android.exoplayer2.source.n;

/**
 * Only a play/pause button is laid out, whereas ExoPlayer's PlaybackControlView also has rewind,
 * fast-forward, previous, next and a time bar with position and duration.
 */
public class PlaybackControlView extends FrameLayout {

    public interface c_2 {
        void a(int visibility);
    }

    /**
     * Three seconds here, while ExoPlayer's PlaybackControlView hides after five seconds by
     * default.
     */
    static final int SHOW_TIMEOUT_MS = 3000;

    private final Button playPauseButton;
    private q player;
    private c_2 visibilityListener;

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final e_2.a_2 playerListener = new e_2.a_2() {
        @Override
        public void a(boolean isLoading) {
        }

        @Override
        public void a(boolean playWhenReady, int playbackState) {
            updatePlayPause();
        }

        @Override
        public void a(r timeline, Object manifest) {
        }

        @Override
        public void a(n trackGroups, com.google.android.exoplayer2.f.g trackSelections) {
        }

        @Override
        public void a(d_2 error) {
        }

        @Override
        public void a() {
        }
    };

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playPauseButton = new Button(context);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.a(!player.b());
                }
                show();
            }
        });
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        updatePlayPause();
    }

    public void setPlayer(q player) {
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.a(playerListener);
        }
        updatePlayPause();
    }

    public void setVisibilityListener(c_2 listener) {
        visibilityListener = listener;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.a(VISIBLE);
            }
        }
        removeCallbacks(hideAction);
        postDelayed(hideAction, SHOW_TIMEOUT_MS);
    }

    public void hide() {
        removeCallbacks(hideAction);
        if (isVisible()) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.a(GONE);
            }
        }
    }

    private void updatePlayPause() {
        playPauseButton.setText(player != null && player.b() ? "Pause" : "Play");
    }
}
