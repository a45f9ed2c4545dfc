// Stand-in for the IMA SDK's AdsLoader: a request with an ad tag URL loads an AdsManager, one
// without (or after contentComplete) answers with an AdErrorEvent, each on the main looper.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
    private boolean contentCompleted;

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    /**
     * The ad tag URL is never fetched: any non-empty one yields an AdsManager, where the SDK loads
     * and parses the ad response.
     */
    public void requestAds(final AdsRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(request.adTagUrl) || contentCompleted) {
                    AdErrorEvent event = new AdErrorEvent(new AdError(contentCompleted ? "Content complete" : "No ad tag URL"));
                    for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                        listener.onAdError(event);
                    }
                    return;
                }
                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager());
                for (AdsLoadedListener listener : loadedListeners) {
                    listener.onAdsManagerLoaded(event);
                }
            }
        });
    }

    /**
     * Tells the loader the content has played to its end: later requests get no ads.
     */
    public void contentComplete() {
        // The SDK plays scheduled post-rolls on this call.
        contentCompleted = true;
    }
}
