package com.zalverel.tools.ads;

import android.view.View;
import android.view.ViewGroup;

/**
 * A slot of a screen that hosts an ad: shown once the ad has loaded, hidden when it failed.
 */
public class AdPlace {

    public enum LoadStatus {
        SUCCESS, FAIL
    }

    private final ViewGroup adContainer;

    public AdPlace(ViewGroup container) {
        adContainer = container;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public void loadFinished(LoadStatus status) {
        adContainer.setVisibility(status == LoadStatus.SUCCESS ? View.VISIBLE : View.GONE);
    }
}
