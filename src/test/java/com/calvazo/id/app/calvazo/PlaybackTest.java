/*
 * Exercises the player screen end to end: a catalogue video played after its ad break, a YouTube
 * id resolved to a stream, the on-screen controls with fullscreen switching, and offline
 * subtitles. The screen is built through a kept ActivityController so a test can pause and resume
 * it. Time is advanced with AppHost.idleFor so the player clock, the control timeouts and the
 * captions move.
 */
package com.calvazo.id.app.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvazo.id.app.calvazo.activity.EasyPlayerActivity;
import com.calvazo.id.app.calvazo.custom.player.EasyVideoPlayer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PlaybackTest extends HostedTest {

    /**
     * Kept so a test can drive lifecycle steps such as pause and resume after setup.
     */
    private ActivityController<EasyPlayerActivity> screen;
    private EasyPlayerActivity activity;
    private EasyVideoPlayer player;

    /**
     * Calling this again replaces the controller, activity and player fields; the earlier activity
     * is not torn down here.
     */
    private void open(Intent intent) {
        screen = Robolectric.buildActivity(EasyPlayerActivity.class, intent).setup();
        activity = screen.get();
        player = (EasyVideoPlayer) activity.findViewById(R.id.player);
    }

    private int icon(ImageButton button) {
        // Returns the drawable resource the button's image was created from, which tells the icon
        // states apart.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aCdnVideoPlaysAfterItsPrerollBreak() {
        open(video("101", "jakarta-nights-1a.mp4"));
        final View ads = activity.findViewById(R.id.videoPlayerWithAdPlayback);
        idleUntil("the ad break", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppHost.idleFor(100);
                return ads.getVisibility() == View.VISIBLE;
            }
        });
        // While the ad is showing, the main player has not started.
        assertFalse(player.isPlaying());
        awaitPlaying(player);
        assertEquals(View.GONE, ads.getVisibility());
        int position = player.getCurrentPosition();
        AppHost.idleFor(1000);
        // 1000 ms of idling must move the position forward by at least 900 ms.
        assertTrue(player.getCurrentPosition() >= position + 900);
        assertEquals(1500 * 1000, player.getDuration());
    }

    @Test
    public void aYoutubeIdIsResolvedToItsStreamAndAFailureIsShown() {
        // The empty media name is overridden: the "url" extra now carries the YouTube id, and
        // isYoutube makes the player resolve it before preparing.
        open(video("401", "").putExtra("url", "OfficeKara1").putExtra("isYoutube", true));
        idleUntil("prepared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.isPrepared();
            }
        });
        assertEquals(1320 * 1000, player.getDuration());

        open(video("401", "").putExtra("url", "Missing0000").putExtra("isYoutube", true));
        // A failed lookup is reported with the no-connection message, and the player never
        // prepares.
        awaitToast(app.getString(R.string.no_internet_connection));
        assertFalse(player.isPrepared());
    }

    @Test
    public void theControlsPlayPauseSeekHideAndSwitchToFullscreen() {
        open(video("111", "island-song.mp4"));
        awaitPlaying(player);
        View controls = activity.findViewById(R.id.controls_frame);
        // A single ACTION_DOWN at (10, 10) brings up the controls and the back button.
        player.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(controls.isShown());
        assertTrue(activity.findViewById(R.id.btn_back).isShown());

        TextView playPause = (TextView) activity.findViewById(R.id.btn_play_pause);
        assertEquals("Pause", playPause.getText().toString());
        playPause.performClick();
        assertFalse(player.isPlaying());
        playPause.performClick();
        assertTrue(player.isPlaying());

        SeekBar seeker = (SeekBar) activity.findViewById(R.id.seeker);
        // The listener is called directly with fromUser true, as a drag would call it. Progress is
        // in milliseconds, so 600000 must put the position at or past 600000.
        shadowOf(seeker).getOnSeekBarChangeListener().onProgressChanged(seeker, 600000, true);
        AppHost.idleFor(100);
        assertTrue(player.getCurrentPosition() >= 600000);

        // Seven seconds without a touch hides the controls.
        AppHost.idleFor(7000);
        assertFalse("the controls hide after their ticks", controls.isShown());

        ImageButton fullscreen = player.getFullscreenButton();
        fullscreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The test delivers the configuration change itself, so the screen's reaction to landscape
        // runs.
        activity.onConfigurationChanged(landscape);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_fs).getVisibility());
        assertEquals(R.drawable.ic_fullscreen_exit, icon(fullscreen));

        // In fullscreen, back requests portrait instead of leaving the screen.
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        activity.onConfigurationChanged(portrait);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_fs).getVisibility());
        assertEquals(R.drawable.ic_full_screen_filled_100, icon(fullscreen));
    }

    @Test
    public void subtitlesShowTheCaptionOfTheMomentWhenTurnedOnAlsoAfterAPause() {
        open(video("101", "jakarta-nights-1a.mp4"));
        awaitPlaying(player);
        final TextView caption = (TextView) activity.findViewById(R.id.offLine_subtitleText);
        ImageButton button = player.getSubtitleButton();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(R.drawable.ic_cc_selected, icon(button));
        // Captions follow the player position: 2000 ms shows the first one, 5000 ms falls between
        // captions, and 7000 ms shows the second.
        player.seekTo(2000);
        idleUntil("the first caption", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppHost.idleFor(100);
                return caption.getVisibility() == View.VISIBLE && caption.getText().toString().trim().equals("The city never sleeps.");
            }
        });
        // After a pause and resume, playback must start again with subtitles still on.
        screen.pause().resume();
        awaitPlaying(player);
        player.seekTo(5000);
        AppHost.idleFor(300);
        assertEquals("no caption between captions", View.INVISIBLE, caption.getVisibility());
        player.seekTo(7000);
        AppHost.idleFor(300);
        assertEquals("Neither do I.", caption.getText().toString().trim());
        // Turning subtitles off hides the caption even while one would be due.
        button.performClick();
        assertEquals(R.drawable.ic_cc_not_selected, icon(button));
        AppHost.idleFor(300);
        assertEquals(View.INVISIBLE, caption.getVisibility());
    }
}
