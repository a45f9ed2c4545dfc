// Stand-in for the IMA SDK's AdEvent and its types.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {

    public enum AdEventType {
        /**
         * Only four of the SDK's many event types.
         */
        LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }
}
