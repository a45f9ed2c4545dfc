/*
 * Checks the actions in the player's details header: like and add-to-playlist, which need a
 * signed-in user and change backend state; sharing the poster through a chooser; opening related
 * videos and episodes; and the data handed back to home on leaving. The header helper waits for
 * the details to load before any button is touched. The backend's favourites, playlists and played
 * reports show what the app sent.
 */
package com.calvazo.id.app.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvazo.id.app.calvazo.activity.EasyPlayerActivity;
import com.calvazo.id.app.calvazo.activity.HomeActivity;
import com.calvazo.id.app.calvazo.activity.LoginActivity;
import com.calvazo.id.app.calvazo.custom.player.EasyVideoPlayer;
import com.calvazo.id.app.calvazo.util.SessionManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PlayerActionsTest extends HostedTest {

    private static int likeIcon(View header) {
        // Compound drawables come as left, top, right and bottom, so index 2 is the icon on the
        // like button's right.
        Drawable right = ((TextView) header.findViewById(R.id.btn_like)).getCompoundDrawables()[2];
        return shadowOf(right).getCreatedFromResId();
    }

    @Test
    public void likeAndPlaylistNeedASignedInUser() {
        View header = header(start(EasyPlayerActivity.class, video("111", "island-song.mp4")));
        header.findViewById(R.id.btn_like).performClick();
        // Without a session, both buttons send the user to the login screen, and no favourite
        // request is made.
        awaitStarted(LoginActivity.class);
        header.findViewById(R.id.btn_add).performClick();
        awaitStarted(LoginActivity.class);
        assertNull(host.backend.lastRequest("cli_set_favorite"));
    }

    @Test
    public void likeFlipsTheIconAndTheFavouriteAndAddSaysSo() throws Exception {
        signedInUser("sari@example.com", "secret");
        final View header = header(start(EasyPlayerActivity.class, video("111", "island-song.mp4")));
        assertEquals(R.drawable.ic_thumb_up_false, likeIcon(header));
        header.findViewById(R.id.btn_like).performClick();
        // The icon flips at once, before the backend has answered; the wait that follows is for
        // the request to take effect.
        assertEquals(R.drawable.ic_thumb_up_true, likeIcon(header));
        idleUntil("favourite", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.backend.isFavorite("sari@example.com", "111");
            }
        });
        // A second tap undoes the favourite at the backend as well as the icon.
        header.findViewById(R.id.btn_like).performClick();
        assertEquals(R.drawable.ic_thumb_up_false, likeIcon(header));
        idleUntil("no favourite", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !host.backend.isFavorite("sari@example.com", "111");
            }
        });

        header.findViewById(R.id.btn_add).performClick();
        awaitToast("Video added successfully");
        assertTrue(host.backend.playlist("sari@example.com").contains("111"));
    }

    @Test
    public void shareSavesThePosterAndOffersTheShareText() {
        home();
        EasyPlayerActivity player = start(EasyPlayerActivity.class, video("111", "island-song.mp4"));
        header(player).findViewById(R.id.btn_share).performClick();
        final Intent[] started = new Intent[1];
        // The chooser appears only after the poster has loaded, as the next test shows by failing
        // that load, so the test polls for it.
        idleUntil("the share chooser", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = nextStarted();
                return started[0] != null;
            }
        });
        Intent chooser = started[0];
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent sits inside the chooser as EXTRA_INTENT. It carries the title as
        // subject, the share text, and the saved poster as stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Island Song", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Watch this on Calvazo: https://calvazo.example/video/111https://calvazo.example/",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The count rises only for a share that reached the chooser.
        assertEquals(1, player.getShareCount());
    }

    @Test
    public void aPosterThatFailsToLoadClosesTheLoadingDialogAndSharesNothing() {
        EasyPlayerActivity player = start(EasyPlayerActivity.class,
                video("111", "island-song.mp4").putExtra("poster", host.backend.url() + "images/missing.jpg"));
        header(player).findViewById(R.id.btn_share).performClick();
        // The loading dialog opens on the tap. When the poster fails to load, it closes with no
        // chooser started and no count added.
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idleUntil("the loading dialog closes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        assertNull(nextStarted());
        assertEquals(0, player.getShareCount());
    }

    @Test
    public void relatedVideosAndEpisodesOpenThePlayerWithThisVideosAnalytics() throws Exception {
        EasyPlayerActivity player = start(EasyPlayerActivity.class, video("101", "jakarta-nights-1a.mp4"));
        View header = header(player);
        ((ViewGroup) header.findViewById(R.id.ll_vid_more)).getChildAt(0).findViewById(R.id.iv).performClick();
        // Opening a related video starts a new player and finishes this one. It carries over
        // categoryPosition 2 and an analytics JSON describing the video being left, id "101" with
        // a duration.
        Intent related = awaitStarted(EasyPlayerActivity.class);
        assertTrue(player.isFinishing());
        assertEquals("111", related.getStringExtra("videoId"));
        assertEquals(host.backend.url() + "media/island-song.mp4", related.getStringExtra("url"));
        assertEquals(2, related.getIntExtra("categoryPosition", -1));
        JsonObject analytics = new JsonParser().parse(related.getStringExtra("analytics")).getAsJsonObject();
        assertEquals("101", analytics.get("videoId").getAsString());
        assertTrue(analytics.has("duration"));

        player = start(EasyPlayerActivity.class, video("101", "jakarta-nights-1a.mp4"));
        ((ViewGroup) header(player).findViewById(R.id.ll_vid_related_and_eps)).getChildAt(2).performClick();
        assertEquals("103", awaitStarted(EasyPlayerActivity.class).getStringExtra("videoId"));
    }

    @Test
    public void backStoresThePlayedDataAndHomeReportsItAtTheSameTab() {
        home();
        final EasyPlayerActivity player = start(EasyPlayerActivity.class, video("111", "island-song.mp4"));
        header(player);
        EasyVideoPlayer video = (EasyVideoPlayer) player.findViewById(R.id.player);
        awaitPlaying(video);
        AppHost.idleFor(1000);
        int position = video.getCurrentPosition();
        // Back from the player starts home rather than only finishing, passing the tab position
        // and a dataPlayed flag.
        player.onBackPressed();
        Intent back = awaitStarted(HomeActivity.class);
        assertTrue(player.isFinishing());
        assertEquals(2, back.getIntExtra("categoryPosition", -1));
        assertTrue(back.getBooleanExtra("dataPlayed", false));
        JsonObject played = new JsonParser().parse(new SessionManager(app).getLastPlayedData()).getAsJsonObject();
        // The stored videoId is "-1". lastSecond equals the player position in milliseconds, which
        // is at least 1000 after the idle.
        assertEquals("-1", played.get("videoId").getAsString());
        assertTrue(position >= 1000);
        assertEquals(String.valueOf(position), played.get("lastSecond").getAsString());

        // Starting home with that intent sends exactly one played report with the same lastSecond
        // and opens the view pager at tab 2.
        HomeActivity home = start(HomeActivity.class, back);
        idleUntil("played data report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.backend.playedReports().size() == 1;
            }
        });
        JsonObject report = host.backend.playedReports().get(0);
        assertTrue(report.has("duration"));
        assertEquals(String.valueOf(position), report.get("lastSecond").getAsString());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        assertFalse(home.isFinishing());
    }
}
