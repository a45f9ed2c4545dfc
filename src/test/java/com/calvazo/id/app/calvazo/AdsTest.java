/*
 * Checks ad playback on the player screen against the backend. A free video plays a preroll and a
 * midroll after about ten minutes of content, an ads-loader error falls back to the content, and
 * the header banner shows for a free video but stays GONE for video 201. open starts the activity
 * and caches the player and ad container, and awaitBreak then polls those two views.
 */
package com.calvazo.id.app.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.calvazo.id.app.calvazo.activity.EasyPlayerActivity;
import com.calvazo.id.app.calvazo.activity.HomeActivity;
import com.calvazo.id.app.calvazo.custom.player.EasyVideoPlayer;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class AdsTest extends HostedTest {

    private EasyPlayerActivity activity;
    private EasyVideoPlayer player;
    private View adContainer;

    private void open(String id, String media) {
        // start and video come from HostedTest; each call to open replaces the cached views, so
        // later polls follow the newest activity.
        activity = start(EasyPlayerActivity.class, video(id, media));
        player = (EasyVideoPlayer) activity.findViewById(R.id.player);
        adContainer = activity.findViewById(R.id.videoPlayerWithAdPlayback);
    }

    private void awaitBreak(final boolean showing) {
        awaitBreak(showing, 100);
    }

    private void awaitBreak(final boolean showing, final long step) {
        idleUntil(showing ? "an ad break" : "the content", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppHost.idleFor(step);
                // An ad break counts as showing only when the ad container is visible and the
                // content player is paused, and the content counts as back only when both flip, so
                // a half-finished switch keeps the wait going.
                return (adContainer.getVisibility() == View.VISIBLE) == showing && player.isPlaying() != showing;
            }
        });
    }

    @Test
    public void aFreeVideoHasAPrerollAndAMidrollAfterTenMinutesWatched() {
        open("111", "island-song.mp4");
        awaitBreak(true);
        awaitBreak(false);
        // If the midroll falls at the ten-minute mark, about 60 polls of 1000 ms of looper time
        // cover the last minute, each costing only about 20 ms of real time, well inside
        // idleUntil's ten-second limit.
        AppHost.idleFor(9 * 60 * 1000);
        assertTrue(player.isPlaying());
        awaitBreak(true, 1000);
        awaitBreak(false);
    }

    @Test
    public void anAdErrorStartsTheContent() {
        open("111", "island-song.mp4");
        header(activity);
        // The activity's private adsLoader field is read by reflection so that a request can be
        // issued directly on it.
        AdsLoader loader = ReflectionHelpers.getField(activity, "adsLoader");
        // an ad server that answers no ad: the stand-in's answer to a request without a tag
        loader.requestAds(ImaSdkFactory.getInstance().createAdsRequest());
        idleUntil("the content", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppHost.idleFor(50);
                return player.isPlaying();
            }
        });
        assertEquals(View.GONE, adContainer.getVisibility());
    }

    @Test
    public void bannersShowOnceLoadedInCategoryRowsAndFreeVideosHeaders() {
        HomeActivity home = home();
        ViewGroup rows = (ViewGroup) category(home, "0").getView().findViewById(R.id.ll);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.home_admob).getVisibility());
        open("111", "island-song.mp4");
        final View banner = header(activity).findViewById(R.id.admob_player);
        idleUntil("the header banner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getVisibility() == View.VISIBLE;
            }
        });
        open("201", "the-last-heir.mp4");
        View premium = header(activity).findViewById(R.id.admob_player);
        AppHost.idleFor(200);
        assertEquals(View.GONE, premium.getVisibility());
    }
}
