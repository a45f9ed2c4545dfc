// Stand-in for ExoPlayer (not served by any registry here), under the names PlayerActivity uses.
// DebugTextViewHelper: between b() (start) and c() (stop) the text view shows the player's state,
// window and position, refreshed on each player event and every second.
package com.google.android.exoplayer2.ui;

import android.widget.TextView;

import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.r;
import com.google.android.exoplayer2.source.n;

public class a_2 implements e_2.a_2, Runnable {

    private static final String[] STATES = {"", "idle", "buffering", "ready", "ended"};

    private final q player;
    private final TextView textView;

    public a_2(q player, TextView textView) {
        this.player = player;
        this.textView = textView;
    }

    public void b() {
        player.a(this);
        run();
    }

    public void c() {
        player.removeListener(this);
        textView.removeCallbacks(this);
    }

    @Override
    public void run() {
        textView.setText("playWhenReady:" + player.b() + " playbackState:" + STATES[player.getPlaybackState()]
                + " window:" + player.f() + " position:" + player.h());
        textView.removeCallbacks(this);
        textView.postDelayed(this, 1000);
    }

    @Override
    public void a(boolean isLoading) {
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        run();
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
        run();
    }
}
