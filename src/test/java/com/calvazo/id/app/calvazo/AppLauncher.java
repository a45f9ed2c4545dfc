/*
 * Runs the app as a console walkthrough under Robolectric. It starts the backend, launches
 * SplashActivity and then, after every 100 ms of looper time, checks for an activity the app asked
 * to start. Intents for the app's own package are built into new activities, and any other intent
 * is only printed. Each screen's visible texts are printed once it has settled, and the last
 * screen's texts are printed again at the end.
 */
package com.calvazo.id.app.calvazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.calvazo.id.app.calvazo.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start (run.sh): the backend stand-in, then the manifest's launcher activity and, as
 * the system would, each activity the app starts, printing every screen reached. Not a test:
 * surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * Wall-clock run length in milliseconds, set through the calvazo.run.millis system property
     * and 15000 by default.
     */
    private static final long RUN_MILLIS = Long.getLong("calvazo.run.millis", 15000);

    @Test
    public void run() throws Exception {
        AppHost host = AppHost.start();
        System.out.println("Backend stand-in at " + host.backend.url());
        Application application = RuntimeEnvironment.getApplication();
        Activity current = show(Robolectric.buildActivity(SplashActivity.class));
        long deadline = System.currentTimeMillis() + RUN_MILLIS;
        while (System.currentTimeMillis() < deadline) {
            AppHost.idleFor(100);
            Intent next = shadowOf(application).getNextStartedActivity();
            ComponentName component = next == null ? null : next.getComponent();
            // Only explicit intents for this package can be built; an implicit intent has no
            // component and falls through to the print branch.
            if (component != null && component.getPackageName().equals(application.getPackageName())) {
                current = show(Robolectric.buildActivity(Class.forName(component.getClassName())
                        .asSubclass(Activity.class), next));
            } else if (next != null) {
                System.out.println("(no app here for " + next + ")");
            }
            Thread.sleep(20);
        }
        print(current);
        host.stop();
    }

    private static Activity show(ActivityController<? extends Activity> controller) throws InterruptedException {
        Activity activity = controller.setup().get();
        // Thirty rounds of 100 ms of looper time plus a 20 ms sleep give each new screen three
        // simulated seconds, and some real time for replies, before it is printed.
        for (int i = 0; i < 30; i++) {
            AppHost.idleFor(100);
            Thread.sleep(20);
        }
        print(activity);
        return activity;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        for (String text : AppHost.texts(activity)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
