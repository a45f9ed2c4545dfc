/*
 * Tests for the video player's details header, run against a backend that records every request it
 * receives. Each test starts the player from an intent and fetches its header. It then checks two
 * things: the fields of the recorded `cli_get_video_details` or analytics request, and the text
 * and visibility of the header views those details fill in. Later assertions rely on earlier
 * clicks and idle periods, so the order of steps inside each test matters.
 */
package com.calvazo.id.app.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvazo.id.app.calvazo.activity.EasyPlayerActivity;
import com.calvazo.id.app.calvazo.activity.HomeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

public class PlayerDetailsTest extends HostedTest {

    /**
     * Throws `ClassCastException` if the id belongs to a view that is not a `TextView`, and
     * `NullPointerException` if no view with that id is found under the given view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aVideoOpenedFromHomeShowsItsDetails() {
        HomeActivity home = home();
        // Walks from category fragment "0" through its `ll` container to the `gv` grid of the
        // first row; the click below hits the `iv` inside the second child of the grid's first
        // cell.
        ViewGroup grid = (ViewGroup) ((ViewGroup) category(home, "0").getView().findViewById(R.id.ll)).getChildAt(0).findViewById(R.id.gv);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).findViewById(R.id.iv).performClick();
        // `awaitStarted` only yields the intent the click fired; passing it to `start` is what
        // actually creates the player activity under test.
        EasyPlayerActivity player = start(EasyPlayerActivity.class, awaitStarted(EasyPlayerActivity.class));
        View header = header(player);
        // The header is fetched before this line, so the details request is already recorded; its
        // ids tie the clicked tile to category "0" and video "102".
        JsonObject request = host.backend.lastRequest("cli_get_video_details");
        assertEquals("0", request.get("activityId").getAsString());
        assertEquals("102", request.get("videoId").getAsString());

        assertEquals("Jakarta Nights 1B", text(header, R.id.tv_title));
        assertEquals("Lentera Pictures, 2017", text(header, R.id.tv_ph));
        assertEquals("Original", text(header, R.id.tv_category));
        // A video that is not premium hides the price label entirely with `GONE`.
        assertEquals(View.GONE, header.findViewById(R.id.tv_premium).getVisibility());

        View details = header.findViewById(R.id.expandableLayout);
        // The expandable section starts collapsed; the 400 ms idle below gives the expand step
        // time to finish before visibility and the arrow's 180-degree rotation are checked.
        assertFalse(details.isShown());
        header.findViewById(R.id.button).performClick();
        AppHost.idleFor(400);
        assertTrue(details.isShown());
        assertEquals(180f, header.findViewById(R.id.arrow).getRotation(), 0.1f);
        assertEquals("Ayu Lestari", text(header, R.id.tv_director));
        assertEquals("Reza Pratama, Dewi Anggraini", text(header, R.id.tv_casts));
        assertTrue(text(header, R.id.tv_synopsis).startsWith("A night-shift driver"));

        ViewGroup episodes = (ViewGroup) header.findViewById(R.id.ll_vid_related_and_eps);
        assertEquals(3, episodes.getChildCount());
        assertEquals("1-A", text(episodes.getChildAt(0), R.id.tv_eps));
        // The row at index 1 shows its play icon, and its episode label is made `INVISIBLE` rather
        // than `GONE`, so the label still takes up its space in the row.
        assertEquals(View.VISIBLE, episodes.getChildAt(1).findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.INVISIBLE, episodes.getChildAt(1).findViewById(R.id.tv_eps).getVisibility());
        assertEquals("2", text(episodes.getChildAt(2), R.id.tv_eps));
        ViewGroup similar = (ViewGroup) header.findViewById(R.id.ll_vid_more);
        assertEquals(1, similar.getChildCount());
        assertEquals("Island Song", text(similar.getChildAt(0), R.id.tv_title));
    }

    @Test
    public void theDetailsRequestCarriesThePreviousVideosAnalytics() {
        // Analytics about the previously watched video travel as a JSON string in the `analytics`
        // extra. Only `lastSecond` (3900) and `nShares` (1) are checked on the outgoing request;
        // `duration` and the empty `resolution` are set but not asserted.
        JsonObject analytics = new JsonObject();
        analytics.addProperty("duration", 4200.0);
        analytics.addProperty("nShares", 1);
        analytics.addProperty("resolution", "");
        analytics.addProperty("lastSecond", 3900);
        header(start(EasyPlayerActivity.class, video("111", "island-song.mp4").putExtra("analytics", analytics.toString())));
        // The first recorded analytics request must name the new video, "111", along with the
        // `activityId` the backend answers with for it.
        JsonObject request = host.backend.analytics().get(0);
        assertEquals("1", request.get("activityId").getAsString());
        assertEquals("111", request.get("videoId").getAsString());
        assertEquals(3900, request.get("lastSecond").getAsInt());
        assertEquals(1, request.get("nShares").getAsInt());
    }

    @Test
    public void aPremiumVideoShowsItsPriceUntilPurchasedThenItsExpiry() throws Exception {
        // `signedInUser` returns the stored profile JSON, whose `u_id` is reused below as the
        // buyer.
        JsonObject user = signedInUser("sari@example.com", "secret");
        View header = header(start(EasyPlayerActivity.class, video("201", "the-last-heir.mp4")));
        // An unpurchased premium video shows its price, hides the ad view and shows the no-comment
        // layout.
        assertEquals("IDR 15,000", text(header, R.id.tv_premium));
        assertEquals(View.GONE, header.findViewById(R.id.admob_player).getVisibility());
        assertTrue(header.findViewById(R.id.layout_no_comment).isShown());

        JsonObject purchase = new JsonObject();
        purchase.addProperty("userid", user.get("u_id").getAsString());
        purchase.addProperty("videoid", "201");
        // The purchase is made straight at the backend, not through the UI. Restarting the player
        // afterwards makes it load fresh details, which now carry the expiry date returned in
        // `dat.expirationdate`.
        String expiry = host.backend.call("cli_purchase_video", purchase).getAsJsonObject("dat").get("expirationdate").getAsString();
        header = header(start(EasyPlayerActivity.class, video("201", "the-last-heir.mp4")));
        assertEquals("Watch before :\n" + expiry, text(header, R.id.tv_premium));
        // Once the video is bought, the label shows its expiry and is disabled, so it can no
        // longer start a purchase.
        assertFalse(header.findViewById(R.id.tv_premium).isEnabled());
    }

    @Test
    public void detailsTheBackendCannotGiveOfferARetry() {
        // Video "999" is unknown to the backend, so the details load fails with the "Video not
        // found" snackbar.
        EasyPlayerActivity player = start(EasyPlayerActivity.class, video("999", "missing.mp4"));
        View root = player.findViewById(R.id.cl);
        awaitSnackbar(root, "Video not found");
        // The request object is kept and compared by reference below: a different instance means
        // the retry sent a new request, even though its content is identical.
        final JsonObject first = host.backend.lastRequest("cli_get_video_details");
        root.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idleUntil("the second request", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.backend.lastRequest("cli_get_video_details") != first;
            }
        });
        // The retried request fails the same way and shows the snackbar again.
        awaitSnackbar(root, "Video not found");
    }
}
