/*
 * Tests for the premium flow of video "201". `openPremium` starts the player, loads its header and
 * waits until playback runs. `seekPastThePreview` drives the seek bar's listener directly, which
 * triggers the preview limit. The purchase dialog is found under the tag "purchase", and outcomes
 * are read from toasts, the header's price label and the backend's recorded requests. Billing is
 * not available in these runs, so purchases are simulated through `onProductPurchased` or made at
 * the backend.
 */
package com.calvazo.id.app.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvazo.id.app.calvazo.activity.EasyPlayerActivity;
import com.calvazo.id.app.calvazo.activity.LoginActivity;
import com.calvazo.id.app.calvazo.custom.player.EasyVideoPlayer;
import com.calvazo.id.app.calvazo.util.SessionManager;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends HostedTest {

    /**
     * 30 minutes in milliseconds: 1,800,000.
     */
    private static final int PREVIEW_MILLIS = 30 * 60 * 1000;

    private EasyPlayerActivity activity;
    private EasyVideoPlayer player;

    private void openPremium() {
        activity = start(EasyPlayerActivity.class, video("201", "the-last-heir.mp4"));
        player = (EasyVideoPlayer) activity.findViewById(R.id.player);
        header(activity);
        awaitPlaying(player);
    }

    private void seekPastThePreview() {
        SeekBar seeker = (SeekBar) activity.findViewById(R.id.seeker);
        // Reports a user seek to 1,805,000 ms, 5 seconds past the limit. The 300 ms idle lets the
        // player react before the tests assert.
        shadowOf(seeker).getOnSeekBarChangeListener().onProgressChanged(seeker, PREVIEW_MILLIS + 5000, true);
        AppHost.idleFor(300);
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("purchase");
    }

    private String premiumLabel() {
        return ((TextView) header(activity).findViewById(R.id.tv_premium)).getText().toString();
    }

    @Test
    public void thePreviewLimitStopsPlaybackAndAPurchaseMakesTheVideoWatchable() throws Exception {
        signedInUser("sari@example.com", "secret");
        openPremium();
        seekPastThePreview();
        assertFalse(player.isPlaying());
        // Playback stops and is moved back to 10 seconds before the limit: 1,790,000 ms, within
        // 500 ms.
        assertEquals(PREVIEW_MILLIS - 10000, player.getCurrentPosition(), 500);
        assertNotNull("the purchase dialog shows", dialog());
        assertEquals(app.getString(R.string.upgrade_playstore), ShadowToast.getTextOfLatestToast());
        assertNull("billing is unavailable: nothing is bought", host.backend.lastRequest("cli_purchase_video"));

        // Simulates the billing callback for the pay-per-view product with null details. The
        // resulting toast ends in the expiry date, which is cut out after the fixed prefix and
        // then expected in the reloaded header label.
        activity.onProductPurchased("com.calvazo.id.app.calvazo.ppv", null);
        idleUntil("the purchase", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                return toast != null && toast.startsWith("Your point : 15\nValid until : ");
            }
        });
        final String expiry = ShadowToast.getTextOfLatestToast().substring("Your point : 15\nValid until : ".length());
        idleUntil("the reloaded details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return premiumLabel().equals("Watch before :\n" + expiry);
            }
        });
    }

    @Test
    public void signedOutThePreviewLimitOpensLogin() {
        // Without a login, reaching the limit opens the login screen and no purchase dialog
        // appears.
        openPremium();
        seekPastThePreview();
        awaitStarted(LoginActivity.class);
        assertNull(dialog());
    }

    @Test
    public void theDialogSubscribesUsesTokensAsksBillingAndSkips() throws Exception {
        signedInUser("sari@example.com", "secret");
        openPremium();
        header(activity).findViewById(R.id.btn_premium).performClick();
        AppHost.idleFor(100);
        View view = dialog().getView();
        assertTrue(((TextView) view.findViewById(R.id.tv_price)).getText().toString().startsWith(app.getString(R.string.pay_new_remarks_1)));

        // The token button reports a token value of 1. The pay button only shows the "billing
        // unavailable" toast.
        view.findViewById(R.id.btn_use_token).performClick();
        awaitToast("Token value 1");
        view.findViewById(R.id.btn_pay_view).performClick();
        assertEquals(app.getString(R.string.upgrade_playstore), ShadowToast.getTextOfLatestToast());

        // Recording a payment first is what lets the monthly subscription succeed. The toast
        // reports 50 points, the dialog closes and the header shows the new end date.
        host.backend.recordPayment("sari@example.com");
        view.findViewById(R.id.btn_sub).performClick();
        idleUntil("the subscription", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                return toast != null && toast.startsWith("Your point : 50\nValid until : ");
            }
        });
        final String end = ShadowToast.getTextOfLatestToast().substring("Your point : 50\nValid until : ".length());
        AppHost.idleFor(100);
        assertNull("subscribing closes the dialog", dialog());
        idleUntil("the reloaded details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return premiumLabel().equals("Watch before :\n" + end);
            }
        });
        JsonObject request = host.backend.lastRequest("cli_add_subscription");
        assertEquals("month", request.get("type").getAsString());
    }

    @Test
    public void anUnpaidSubscriptionLeavesTheVideoLocked() throws Exception {
        signedInUser("sari@example.com", "secret");
        openPremium();
        header(activity).findViewById(R.id.btn_premium).performClick();
        AppHost.idleFor(100);
        final View view = dialog().getView();
        view.findViewById(R.id.btn_sub).performClick();
        // Without a recorded payment, the hidden progress bar marks that the answer has arrived.
        // The dialog stays open and the label still shows a price.
        idleUntil("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });
        assertNotNull("the dialog stays", dialog());
        assertTrue(premiumLabel().startsWith("IDR "));
    }

    @Test
    public void skipClosesTheDialogAndASignedOutUserIsSentToLogin() throws Exception {
        signedInUser("sari@example.com", "secret");
        openPremium();
        header(activity).findViewById(R.id.btn_premium).performClick();
        AppHost.idleFor(100);
        View view = dialog().getView();
        // The login is cleared while the dialog is open, so pay sends the user to login. Skip
        // still closes the dialog.
        new SessionManager(app).setLogin("");
        view.findViewById(R.id.btn_pay_view).performClick();
        awaitStarted(LoginActivity.class);
        view.findViewById(R.id.btn_skip).performClick();
        AppHost.idleFor(100);
        assertNull(dialog());
    }
}
