/*
 * Keeps the listener list for ad fetcher subclasses, which report loaded ads, failed ads and a
 * changed ad count through the protected notify methods. Each notify loops over a snapshot of the
 * list, so a callback that adds a listener, or a subclass that clears the list during a notify,
 * does not disturb the loop in progress.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of an ads fetcher and tells them about loaded and failed ads and about a
 * changed number of ads.
 */
public abstract class FacebookAdsFetcherBase {

    /**
     * Duplicates are kept, so a listener added twice hears every event twice.
     */
    protected final List<FacebookListener> mListeners = new ArrayList<>();

    public interface FacebookListener {
        void onAdLoaded(int position, Object ad);

        void onAdsCountChanged();

        void onAdFailed(int position, int code, Object ad);
    }

    public void addListener(FacebookListener listener) {
        mListeners.add(listener);
    }

    protected void notifyAdLoaded(int position, Object ad) {
        for (FacebookListener listener : new ArrayList<>(mListeners)) {
            listener.onAdLoaded(position, ad);
        }
    }

    protected void notifyAdsCountChanged() {
        for (FacebookListener listener : new ArrayList<>(mListeners)) {
            listener.onAdsCountChanged();
        }
    }

    protected void notifyAdFailed(int position, int code, Object ad) {
        for (FacebookListener listener : new ArrayList<>(mListeners)) {
            listener.onAdFailed(position, code, ad);
        }
    }
}
