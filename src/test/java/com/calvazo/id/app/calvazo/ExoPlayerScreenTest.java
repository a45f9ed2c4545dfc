/*
 * Checks PlayerActivity's intent handling and its playback states by reading the debug text view,
 * whose text contains the player state. awaitState advances the looper 50 ms at a time until that
 * text contains the expected phrase, and long idleFor calls move simulated playback past the end
 * of a media file.
 */
package com.calvazo.id.app.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.calvazo.id.app.calvazo.activity.PlayerActivity;

import java.util.concurrent.Callable;

import org.junit.Test;

public class ExoPlayerScreenTest extends HostedTest {

    private PlayerActivity activity;

    private void awaitState(final String state) {
        final TextView debug = (TextView) activity.findViewById(R.id.debug_text_view);
        idleUntil(state, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppHost.idleFor(50);
                return debug.getText().toString().contains(state);
            }
        });
    }

    @Test
    public void aViewIntentPlaysItsUriAndReachesTheEnd() {
        Intent intent = new Intent(PlayerActivity.ACTION_VIEW, Uri.parse(host.backend.url() + "media/uncle-dodi.mp4"));
        // The manifest must route the VIEW action to PlayerActivity; this is checked through the
        // package manager before the activity is started explicitly.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(PlayerActivity.class.getName(), resolved.activityInfo.name);
        activity = start(PlayerActivity.class, intent.setClass(app, PlayerActivity.class));
        awaitState("playWhenReady:true playbackState:ready window:0");
        // 1260 seconds of looper time carry playback past the end of uncle-dodi.mp4, whose
        // duration AppHost.start registered with ShadowMediaPlayer.
        AppHost.idleFor(1260 * 1000);
        awaitState("playbackState:ended");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controls_root).getVisibility());
    }

    @Test
    public void aListPlaysEachSourceInTurn() {
        Intent intent = new Intent(PlayerActivity.ACTION_VIEW_LIST)
                .putExtra(PlayerActivity.URI_LIST_EXTRA, new String[]{host.backend.url() + "media/uncle-dodi.mp4",
                        host.backend.url() + "media/office-karaoke.mp4"})
                .putExtra(PlayerActivity.EXTENSION_LIST_EXTRA, new String[]{null, "mp4"});
        activity = start(PlayerActivity.class, intent.setClass(app, PlayerActivity.class));
        awaitState("playbackState:ready window:0");
        // 1261 seconds of looper time move past the first source, so the player must then be on
        // window 1, the second URI in the list.
        AppHost.idleFor(1261 * 1000);
        awaitState("playbackState:ready window:1");
    }

    @Test
    public void anUnknownActionIsRefused() {
        activity = start(PlayerActivity.class, new Intent("unknown").setClass(app, PlayerActivity.class));
        awaitToast(app.getString(R.string.unexpected_intent_action));
    }

    @Test
    public void afterAnErrorRetryPreparesAgain() {
        activity = start(PlayerActivity.class, new Intent(PlayerActivity.ACTION_VIEW,
                Uri.parse(host.backend.url() + "media/missing.mp4")).setClass(app, PlayerActivity.class));
        // A missing media file leaves the player idle, with the retry button and the controls
        // shown.
        awaitState("playbackState:idle");
        View retry = activity.findViewById(R.id.retry_button);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(activity.findViewById(R.id.controls_root).isShown());
        retry.performClick();
        // Retry prepares again at once, so the state reads buffering straight after the click,
        // before it falls back to idle.
        assertTrue(((TextView) activity.findViewById(R.id.debug_text_view)).getText().toString().contains("buffering"));
        awaitState("playbackState:idle");
    }
}
