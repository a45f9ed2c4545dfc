/*
 * Prepares a Robolectric process to run the app against BackendStandIn, and gives tests helpers to
 * drive the main looper. start must run before any activity is built: it sets the calvazo.* system
 * properties to the backend's URL, registers each media duration with ShadowMediaPlayer and gives
 * the package a signature. stop clears both sign-ins and drains queued main-thread work. idleUntil
 * mixes looper runs with real sleeps because replies come from other threads, while idleFor only
 * advances the looper clock.
 */
package com.calvazo.id.app.calvazo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvazo.backend.BackendStandIn;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for the tests and the launcher: the backend stand-in with the settings pointed
 * at it, the media player told what each media URL holds, and the main looper run while replies
 * arrive from other threads.
 */
public final class AppHost {

    public final BackendStandIn backend;

    private AppHost(BackendStandIn backend) {
        this.backend = backend;
    }

    // Held so the level set below stays set.
    private static final Logger OKHTTP_LOG = Logger.getLogger(OkHttpClient.class.getName());

    public static AppHost start() throws IOException {
        // The name an Android runtime gives its VM: Retrofit then answers on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        // The app logs whole HTTP bodies; the host keeps its own output to warnings.
        OKHTTP_LOG.setLevel(Level.WARNING);
        BackendStandIn backend = BackendStandIn.start();
        // The API and YouTube URLs both point at the backend root, and the IP lookup points at its
        // ip path.
        System.setProperty("calvazo.api.url", backend.url());
        System.setProperty("calvazo.ip.url", backend.url() + "ip");
        System.setProperty("calvazo.youtube.url", backend.url());
        for (Map.Entry<String, Integer> media : backend.mediaDurations().entrySet()) {
            // Backend durations are in seconds and are scaled to the milliseconds MediaInfo
            // expects; for example, 630 becomes 630000. The second argument is the preparation
            // delay, so prepare completes at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.getKey()),
                    new ShadowMediaPlayer.MediaInfo(media.getValue() * 1000, 0));
        }
        // An installed app is signed: the host's package manager holds its certificate.
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .signatures = new Signature[]{new Signature("0123456789abcdef")};
        return new AppHost(backend);
    }

    public void stop() {
        backend.stop();
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        // Runs whatever the sign-outs left queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, letting real time pass for replies from
     * other threads; fails after ten seconds.
     */
    public static void idleUntil(String what, Callable<Boolean> condition) {
        // The ten-second budget is wall-clock time, not looper time, so a condition that advances
        // the looper itself, as AdsTest's polls do, can cover many simulated minutes within it.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The 20 ms sleep gives other threads time to deliver replies before the looper is
                // idled again.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition fails the wait at once, with the description as
            // message and the exception as cause.
            throw new AssertionError(what, e);
        }
        // Reached only when the deadline passes without the condition ever holding.
        fail("Timed out waiting for " + what);
    }

    /**
     * Lets this much time pass on the main looper's clock, running what falls due.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * What drawing a frame does for a scrolling view, which the host skips for want of a surface:
     * the scroller steps on and the window's scroll listeners hear of the change.
     */
    public static void drawFrame(View view) {
        view.computeScroll();
        // dispatchOnScrollChanged is not public API, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(view.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    /**
     * The texts of the shown text views under the activity's window, in layout order.
     */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not shown is skipped together with all its children, so hidden subtrees
        // add nothing.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, and TextView subclasses such as Button and EditText are
        // collected as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
