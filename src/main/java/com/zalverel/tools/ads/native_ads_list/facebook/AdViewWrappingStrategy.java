/*
 * Wraps each ad view in an outline layout inflated from resources. A wrapper holds at most one ad,
 * because recycling removes its first child before a new ad view is added.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zalverel.android.thepause.R;

public class AdViewWrappingStrategy extends AdViewWrappingStrategyBase {

    @Override
    protected void addAdViewToWrapper(@NonNull ViewGroup adViewWrapper, ViewGroup adView) {
        adViewWrapper.addView(adView);
    }

    @Override
    protected void recycleAdViewWrapper(@NonNull ViewGroup adViewWrapper, ViewGroup adViewContainer) {
        if (adViewWrapper.getChildCount() > 0) {
            adViewWrapper.removeViewAt(0);
        }
    }

    @Override
    @NonNull
    protected ViewGroup getAdViewWrapper(ViewGroup parent) {
        // Passing false for attachToRoot lets the RecyclerView attach the item itself, while
        // parent still supplies the layout params.
        return (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_facebook_native_ad_outline, parent, false);
    }
}
