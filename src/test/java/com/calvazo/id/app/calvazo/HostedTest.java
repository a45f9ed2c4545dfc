/*
 * Base for the app's Robolectric tests. Each test gets a freshly started AppHost, whose backend
 * the tests seed and query, and the shared Application context. The helpers drive screens the way
 * the app does, from splash to home and through catalogue intents for the player. They wait on app
 * state through AppHost.idleUntil rather than asserting at once, since replies and timers land
 * only as the scheduler advances.
 */
package com.calvazo.id.app.calvazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.calvazo.id.app.calvazo.activity.EasyPlayerActivity;
import com.calvazo.id.app.calvazo.activity.HomeActivity;
import com.calvazo.id.app.calvazo.activity.SplashActivity;
import com.calvazo.id.app.calvazo.custom.player.EasyVideoPlayer;
import com.calvazo.id.app.calvazo.fragment.CategoryFragment;
import com.calvazo.id.app.calvazo.fragment.HomeFragment;
import com.calvazo.id.app.calvazo.util.SessionManager;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test against a fresh backend stand-in, with helpers to drive the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

    /**
     * Started before each test and stopped after it, so no backend state carries from one test to
     * the next.
     */
    protected AppHost host;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        host = AppHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so the
     * returned screen is fully laid out.
     */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The home screen, reached from the splash as a start of the app reaches it.
     */
    protected HomeActivity home() {
        // The splash is started only so it launches home. awaitStarted then takes the splash's
        // HomeActivity intent, so home receives whatever extras the splash put there.
        start(SplashActivity.class, new Intent(app, SplashActivity.class));
        return start(HomeActivity.class, awaitStarted(HomeActivity.class));
    }

    /**
     * The home page's tab for a category ("0" is the Home tab), held by the home page itself.
     */
    protected static CategoryFragment category(HomeActivity home, String id) {
        // Category pages are nested in the HomeFragment's child fragment manager, so searching the
        // top-level manager alone would never find them. A page matches on its "category" argument
        // string, and no match fails the test.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof HomeFragment) {
                for (Fragment fragment : page.getChildFragmentManager().getFragments()) {
                    if (fragment instanceof CategoryFragment && id.equals(fragment.getArguments().getString("category"))) {
                        return (CategoryFragment) fragment;
                    }
                }
            }
        }
        throw new AssertionError("no category " + id);
    }

    /**
     * The player's intent for a catalogue video, as the home screen builds it.
     */
    protected Intent video(String id, String media) {
        // For example, video("111", "island-song.mp4") points at the backend URL plus
        // "media/island-song.mp4", with "images/poster-111.png" as the poster and categoryPosition
        // 2.
        return new Intent(app, EasyPlayerActivity.class).putExtra("url", host.backend.url() + "media/" + media)
                .putExtra("isYoutube", false).putExtra("videoId", id)
                .putExtra("poster", host.backend.url() + "images/poster-" + id + ".png").putExtra("categoryPosition", 2);
    }

    /**
     * The player screen's details header, once the details have loaded.
     */
    protected static View header(EasyPlayerActivity player) {
        final RecyclerView list = (RecyclerView) player.findViewById(R.id.rv);
        // The first row counts as the header only once it contains tv_title, which rules out an
        // empty list or a row bound to something else.
        idleUntil("details header", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_title) != null;
            }
        });
        return list.getChildAt(0);
    }

    protected static void awaitPlaying(final EasyVideoPlayer player) {
        idleUntil("playback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Advancing 100 ms on every check moves the player clock forward; polling alone
                // would not.
                AppHost.idleFor(100);
                return player.isPlaying();
            }
        });
    }

    protected static void idleUntil(String what, Callable<Boolean> condition) {
        AppHost.idleUntil(what, condition);
    }

    /**
     * The next activity the app asked to start, null if none.
     */
    protected Intent nextStarted() {
        // Robolectric removes the intent from its queue as it returns it, so each start is seen
        // only once.
        return shadowOf(app).getNextStartedActivity();
    }

    protected Intent awaitStarted(final Class<? extends Activity> type) {
        // The one-element array lets the callback hand its result out, since an anonymous class
        // can capture only effectively final locals.
        final Intent[] started = new Intent[1];
        idleUntil("start of " + type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Intents for other activities are taken from the queue and dropped while waiting.
                // Once a match is stored it stays, even if later checks see other intents.
                Intent next = nextStarted();
                if (next != null && next.getComponent() != null
                        && next.getComponent().getClassName().equals(type.getName())) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    protected static void awaitToast(final String text) {
        idleUntil("toast \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void awaitSnackbar(final View root, final String text) {
        idleUntil("snackbar \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView message = (TextView) root.findViewById(android.support.design.R.id.snackbar_text);
                return message != null && text.equals(message.getText().toString());
            }
        });
    }

    protected static void awaitText(final TextView view, final String text) {
        idleUntil("text \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /**
     * The app's encoding of a typed password.
     */
    protected static String encoded(String password) {
        // Base64.DEFAULT breaks lines and ends with a newline. Registration, the session and the
        // tests' comparisons all go through this method, so their strings agree exactly.
        return Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
    }

    /**
     * A user registered at the backend and signed in on this device, as the login screen leaves it.
     */
    protected JsonObject signedInUser(String email, String password) throws Exception {
        // Writing the backend's profile JSON and the encoded password into SessionManager skips
        // the login screen. It must run before the activity under test reads the session.
        JsonObject profile = host.backend.register(email, encoded(password), "Test User");
        SessionManager session = new SessionManager(app);
        session.setLogin(profile.toString());
        session.setPwd(encoded(password));
        return profile;
    }
}
