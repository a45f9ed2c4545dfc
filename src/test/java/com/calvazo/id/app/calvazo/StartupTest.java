package com.calvazo.id.app.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.calvazo.id.app.calvazo.activity.HomeActivity;
import com.calvazo.id.app.calvazo.activity.SplashActivity;
import com.calvazo.id.app.calvazo.dialog.VersionUpdateDialogFragment;
import com.calvazo.id.app.calvazo.util.SessionManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartupTest extends HostedTest {

    private SplashActivity splash() {
        return start(SplashActivity.class, new Intent(app, SplashActivity.class));
    }

    private VersionUpdateDialogFragment awaitUpdateDialog(final SplashActivity splash) {
        idleUntil("update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.getSupportFragmentManager().findFragmentByTag("") != null;
            }
        });
        return (VersionUpdateDialogFragment) splash.getSupportFragmentManager().findFragmentByTag("");
    }

    private NetworkInfo network;

    private void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    @Test
    public void startupCachesTheStartDataAndGoesHome() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = splash();
        awaitStarted(HomeActivity.class);
        assertTrue(splash.isFinishing());
        assertNull("granted permissions show no denied message", ShadowToast.getTextOfLatestToast());
        SessionManager session = new SessionManager(app);
        assertEquals(4, session.getInitialData().size());
        assertEquals("Premium", session.getInitialData().get(3).getName());
        assertEquals("1", session.getSid());
        assertEquals("https://calvazo.example/", session.getDefaultWebUrl());
        assertEquals("Watch this on Calvazo: ", session.getDefaultShareMsg());
        assertEquals("127.0.0.1", host.backend.lastRequest("cli_get_initial_data").get("ip").getAsString());
    }

    @Test
    public void deniedPermissionsShowTheMessageAndStartupGoesOn() {
        splash();
        awaitStarted(HomeActivity.class);
        assertEquals(app.getString(R.string.denied_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerPatchOffersAnUpdateThatCanBeClosed() {
        host.backend.setLatestVersion("1.0.3");
        SplashActivity splash = splash();
        VersionUpdateDialogFragment dialog = awaitUpdateDialog(splash);
        assertTrue(dialog.isCancelable());
        dialog.getView().findViewById(R.id.btn_update).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.calvazo.id.app.calvazo", store.getDataString());
        dialog.getView().findViewById(R.id.btn_close).performClick();
        awaitStarted(HomeActivity.class);
    }

    @Test
    public void newerMinorForcesTheUpdateAndDismissingClosesTheApp() {
        host.backend.setLatestVersion("1.1.0");
        SplashActivity splash = splash();
        DialogFragment dialog = awaitUpdateDialog(splash);
        assertFalse(dialog.isCancelable());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.btn_close).getVisibility());
        dialog.dismiss();
        AppHost.idleFor(100);
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void aNewerMajorForcesTheUpdateWhateverItsLowerParts() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.5.3";
        host.backend.setLatestVersion("2.0.0");
        assertFalse(awaitUpdateDialog(splash()).isCancelable());
    }

    @Test
    public void aLatestVersionWithFewerPartsReadsTheMissingOnesAsZero() {
        host.backend.setLatestVersion("1.1");
        assertFalse(awaitUpdateDialog(splash()).isCancelable());
    }

    @Test
    public void offlineWithoutCacheOffersRetryThatStartsOver() {
        setOnline(false);
        SplashActivity splash = splash();
        View root = splash.findViewById(R.id.cl);
        awaitSnackbar(root, app.getString(R.string.no_internet_connection));
        assertNull(host.backend.lastRequest("cli_get_initial_data"));
        setOnline(true);
        root.findViewById(android.support.design.R.id.snackbar_action).performClick();
        awaitStarted(HomeActivity.class);
        assertNotNull(host.backend.lastRequest("cli_get_initial_data"));
    }

    @Test
    public void offlineWithCachedCategoriesGoesHome() {
        new SessionManager(app).setInitialData("[{\"t_id\":\"3\",\"t_name\":\"Drama\",\"data\":[]}]");
        setOnline(false);
        splash();
        awaitStarted(HomeActivity.class);
    }

    @Test
    public void anUnreachableBackendWithoutCacheOffersRetry() {
        host.backend.stop();
        SplashActivity splash = splash();
        awaitSnackbar(splash.findViewById(R.id.cl), app.getString(R.string.no_internet_connection));
        assertNull(nextStarted());
    }
}
