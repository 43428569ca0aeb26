package com.zalverel.tools.ads.native_ads_list.facebook;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.zalverel.tools.EventsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the native ads of a list. The ad with index i is the i-th ad set up; it stays in the list
 * when it fails, so its slot is not fetched again.
 */
public class FacebookAdsFetcher extends FacebookAdsFetcherBase {

    private static final String TAG = FacebookAdsFetcher.class.getSimpleName();
    /**
     * AdError carries only a message, so failures are reported with this code.
     */
    private static final int ERROR_CODE_UNKNOWN = -1;

    private final List<NativeFacebookAdViewHolder> ads = new ArrayList<>();
    private final List<String> testDeviceIds = new ArrayList<>();
    private final Handler handler;

    public FacebookAdsFetcher(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public List<String> getTestDeviceIds() {
        return testDeviceIds;
    }

    public void addTestDeviceId(String testDeviceId) {
        testDeviceIds.add(testDeviceId);
    }

    /**
     * Number of ads that have loaded.
     */
    public int getFetchedAdsCount() {
        int count = 0;
        for (NativeFacebookAdViewHolder ad : ads) {
            if (ad.getAd().isAdLoaded()) count++;
        }
        return count;
    }

    /**
     * Number of ads set up: loaded, loading or failed.
     */
    public int getFetchingAdsCount() {
        return ads.size();
    }

    public NativeFacebookAdViewHolder getAdForIndex(int adIndex) {
        return adIndex >= 0 && adIndex < ads.size() ? ads.get(adIndex) : null;
    }

    /**
     * Adds the ad to the list, hidden until it loads. The listeners hear of the new count on the
     * next turn of the main looper, as this may run while the list is laid out.
     */
    public void setupAd(NativeFacebookAdViewHolder ad) {
        ads.add(ad);
        ad.getAdViewContainer().setVisibility(View.GONE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyAdsCountChanged();
            }
        });
    }

    public void fetchAd(final NativeFacebookAdViewHolder ad) {
        ad.getAd().setAdListener(new AdListener() {
            @Override
            public void onError(Ad nativeAd, AdError adError) {
                // Ads destroyed meanwhile are ignored.
                if (!ads.contains(ad)) return;
                Log.e(TAG, "Facebook native ad failed to load, error = " + adError.getErrorMessage());
                ad.setFailedToLoad(true);
                notifyAdFailed(ads.indexOf(ad), ERROR_CODE_UNKNOWN, ad);
            }

            @Override
            public void onAdLoaded(Ad nativeAd) {
                if (!ads.contains(ad)) return;
                ad.setFailedToLoad(false);
                ad.initAdView();
                notifyAdLoaded(ads.indexOf(ad), ad);
            }

            @Override
            public void onAdClicked(Ad nativeAd) {
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.NATIVE, EventsTracker.AdPosition.LIST, null);
            }

            @Override
            public void onLoggingImpression(Ad nativeAd) {
                Log.d(TAG, "Facebook native ad impression, index = " + ads.indexOf(ad));
            }
        });
        ad.getAd().loadAd();
    }

    /**
     * Drops every ad; later loads of these ads are ignored.
     */
    public void destroyAllAds() {
        for (NativeFacebookAdViewHolder ad : ads) {
            ad.getAd().unregisterView();
        }
        ads.clear();
    }

    public void release() {
        destroyAllAds();
        handler.removeCallbacksAndMessages(null);
        mListeners.clear();
    }
}
