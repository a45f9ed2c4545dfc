// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// SimpleExoPlayerView: the player's view with its controller; a touch shows or hides the
// controller and the media play/pause keys play or pause.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.q;

/**
 * No surface, shutter or subtitle view is added, so video frames are never shown; ExoPlayer's
 * SimpleExoPlayerView renders the video beneath its controller.
 */
public class SimpleExoPlayerView extends FrameLayout {

    private final PlaybackControlView controller;
    private q player;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new PlaybackControlView(context, null);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFocusable(true);
    }

    public void setPlayer(q player) {
        this.player = player;
        controller.setPlayer(player);
    }

    public void setControllerVisibilityListener(PlaybackControlView.c_2 listener) {
        controller.setVisibilityListener(listener);
    }

    /**
     * Shows the controller.
     */
    public void a() {
        controller.show();
    }

    /**
     * Plays or pauses for the media play/pause keys; returns whether the key was handled.
     */
    public boolean a(KeyEvent event) {
        if (player == null || event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            player.a(!player.b());
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (controller.isVisible()) {
            controller.hide();
        } else {
            controller.show();
        }
        return true;
    }
}
