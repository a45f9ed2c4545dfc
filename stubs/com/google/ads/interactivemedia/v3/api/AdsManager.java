// Stand-in for the IMA SDK's AdsManager: init reports LOADED; start runs one ad break with no
// media, CONTENT_PAUSE_REQUESTED now and CONTENT_RESUME_REQUESTED then ALL_ADS_COMPLETED once the
// break's time has passed; pause and resume hold and continue that time. All on the main looper.
// start after destroy answers with an AdErrorEvent.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {

    /**
     * Every ad break here lasts this fixed five seconds of uptime, whereas in the IMA SDK a break
     * lasts as long as its ads take to play.
     */
    static final long BREAK_MILLIS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private boolean destroyed;
    private long remainingMillis = BREAK_MILLIS;
    private long resumedAt;
    private boolean inBreak;

    private final Runnable endBreak = new Runnable() {
        @Override
        public void run() {
            inBreak = false;
            fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }
    };

    AdsManager() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        post(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        if (destroyed) {
            AdErrorEvent event = new AdErrorEvent(new AdError("AdsManager destroyed"));
            for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                listener.onAdError(event);
            }
            return;
        }
        inBreak = true;
        post(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        resume();
    }

    public void pause() {
        if (inBreak) {
            handler.removeCallbacks(endBreak);
            remainingMillis -= SystemClock.uptimeMillis() - resumedAt;
        }
    }

    public void resume() {
        if (inBreak) {
            resumedAt = SystemClock.uptimeMillis();
            handler.postDelayed(endBreak, Math.max(0, remainingMillis));
        }
    }

    public void destroy() {
        destroyed = true;
        inBreak = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void post(final AdEvent.AdEventType type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fire(type);
            }
        });
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
            listener.onAdEvent(event);
        }
    }
}
