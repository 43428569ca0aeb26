package com.zalverel.tools.ads.native_ads_list.facebook;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

/**
 * How a RecyclerView row wraps an ad view: it inflates the row wrapper, puts an ad view into it
 * and clears the previous ad before the wrapper is reused.
 */
public abstract class AdViewWrappingStrategyBase {

    protected abstract void addAdViewToWrapper(@NonNull ViewGroup adViewWrapper, ViewGroup adView);

    protected abstract void recycleAdViewWrapper(@NonNull ViewGroup adViewWrapper, ViewGroup adViewContainer);

    @NonNull
    protected abstract ViewGroup getAdViewWrapper(ViewGroup parent);
}
