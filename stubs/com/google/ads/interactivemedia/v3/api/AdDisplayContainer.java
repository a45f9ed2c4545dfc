// Stand-in for the IMA SDK's AdDisplayContainer: holds the view group ads would be shown in.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class AdDisplayContainer {

    private ViewGroup adContainer;

    /**
     * Lacks the SDK's getAdContainer.
     */
    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }
}
