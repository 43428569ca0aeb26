/*
 * Shows the items of a wrapped RecyclerView adapter with Facebook native ads mixed in between
 * them. A FacebookAdapterCalculator maps every wrapper position either to an ad slot or to an
 * original content position, using the number of ads the FacebookAdsFetcher is fetching. The
 * fetcher owns the ad holders and calls back through FacebookListener when ads load, fail or
 * change count. Configuration goes through the inner Builder: its constructor sets defaults and
 * creates the fetcher, and build() prefetches the first ads. Ad rows use wrapper views from the
 * AdViewWrappingStrategyBase, and each bind moves the ad's own view into one of them.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.clockbyte.admobadapter.NativeHolder;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.zalverel.tools.CommonFunctions;

/**
 * Wraps a RecyclerView adapter and inserts Facebook native ads between its items.
 * The ad view type is the biggest view type of the wrapped adapter plus one, so set it with
 * {@link Builder#setViewTypeBiggestSource(int)}; default is 0.
 */
public class FacebookNativeRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FacebookAdsFetcherBase.FacebookListener {


    private final String TAG = FacebookNativeRecyclerAdapterWrapper.class.getCanonicalName();

    /**
     * This offset is added to the source's biggest view type, so with the default source max of 0
     * the ad view type is 1.
     */
    private static final int VIEW_TYPE_AD_NATIVE = 0;
    private static final int DEFAULT_VIEWTYPE_SOURCE_MAX = 0;
    private static final int DEFAULT_NO_OF_DATA_BETWEEN_ADS = 10;
    /**
     * build() and reinitialize() prefetch one fewer than this, so 2 ads by default.
     */
    private static final int DEFAULT_LIMIT_OF_ADS = 3;
    private static final NativeAdView.Type DEFAULT_AD_TYPE = NativeAdView.Type.HEIGHT_120;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    /**
     * setAdapterCalculator replaces this instance, but the observer registered in setAdapter keeps
     * whichever instance was current when setAdapter ran.
     */
    private FacebookAdapterCalculator adapterCalculator = new FacebookAdapterCalculator();
    private AdViewWrappingStrategyBase mAdViewWrappingStrategy = new AdViewWrappingStrategy();
    private FacebookAdsFetcher adFetcher;

    private int viewTypeBiggestSource;
    private Context mContext;
    private NativeAdView.Type mNativeAdViewType = DEFAULT_AD_TYPE;
    /**
     * Every NativeAd created in prefetchAds reads this, so set it with setSingleAdUnitId before
     * build().
     */
    private String unitId;

    private FacebookNativeRecyclerAdapterWrapper() {
    }

    public static Builder builder(@NonNull Context context) {
        // Builder is an inner class, so it writes this new instance's fields directly, and build()
        // returns that same instance.
        return new FacebookNativeRecyclerAdapterWrapper().new Builder(context);
    }


    //destroys all ads and fetches new ones
    public void reinitialize(){
        // All current ads are dropped first so the prefetch starts from an empty fetcher. The full
        // refresh then works out the ad positions again.
        adFetcher.destroyAllAds();
        prefetchAds(DEFAULT_LIMIT_OF_ADS - 1);
        notifyDataSetChanged();
    }

    public void release(){
        adFetcher.release();
    }

    /**
     * Each setter changes the wrapper being built and returns the builder; call the setters before
     * build().
     */
    public class Builder {
        /**
         * Sets the defaults (10 items between ads, at most 3 ads, source type max 0) and creates
         * the fetcher with this wrapper as its listener, so the later setters find a ready
         * fetcher.
         */
        private Builder(Context context) {
            mContext = context;
            viewTypeBiggestSource = DEFAULT_VIEWTYPE_SOURCE_MAX;
            adapterCalculator.setNoOfDataBetweenAds(DEFAULT_NO_OF_DATA_BETWEEN_ADS);
            adapterCalculator.setLimitOfAds(DEFAULT_LIMIT_OF_ADS);
            adFetcher = new FacebookAdsFetcher(mContext);
            adFetcher.addListener(FacebookNativeRecyclerAdapterWrapper.this);
        }

        public Builder setNativeAdViewType(NativeAdView.Type adViewType) {
            mNativeAdViewType = adViewType;
            return this;
        }

        public Builder setFirstAdIndex(int firstAdIndex) {
            adapterCalculator.setFirstAdIndex(firstAdIndex);
            return this;
        }

        public Builder setLimitOfAds(int limit) {
            adapterCalculator.setLimitOfAds(limit);
            return this;
        }

        public Builder setNoOfDataBetweenAds(int noOfData) {
            adapterCalculator.setNoOfDataBetweenAds(noOfData);
            return this;
        }

        /**
         * Sets the biggest view type index (0-onward) of the wrapped adapter. The ad uses the next one.
         */
        public Builder setViewTypeBiggestSource(int viewType) {
            viewTypeBiggestSource = viewType;
            return this;
        }

        /**
         * Replaces the fetcher's list rather than extending it: the list is cleared, then each
         * given id is added in order.
         */
        public Builder setTestDeviceIds(@NonNull String[] testDeviceIds){
            adFetcher.getTestDeviceIds().clear();
            for(String testDeviceId: testDeviceIds){
                adFetcher.addTestDeviceId(testDeviceId);
            }
            return this;
        }

        public Builder setSingleAdUnitId(@NonNull String adUnitId) {
            unitId = adUnitId;
            return this;
        }

        /**
         * Resets the new calculator to the default spacing of 10 and limit of 3; its first ad
         * index stays as the calculator already has it.
         */
        public Builder setAdapterCalculator(@NonNull FacebookAdapterCalculator calculator) {
            adapterCalculator = calculator;
            return setNoOfDataBetweenAds(DEFAULT_NO_OF_DATA_BETWEEN_ADS).setLimitOfAds(DEFAULT_LIMIT_OF_ADS);
        }

        public Builder setAdViewWrappingStrategy(@NonNull AdViewWrappingStrategyBase adViewWrappingStrategy) {
            mAdViewWrappingStrategy = adViewWrappingStrategy;
            return this;
        }

        public Builder setAdapterCalculator(@NonNull FacebookAdapterCalculator calculator, int noOfDataBetweenAds, int limitOfAds, int firstAdIndex) {
            adapterCalculator = calculator;
            return setNoOfDataBetweenAds(noOfDataBetweenAds).setLimitOfAds(limitOfAds).setFirstAdIndex(firstAdIndex);
        }

        /**
         * Call this after any setAdapterCalculator, because the observer is built with the
         * calculator and fetcher current at this point.
         */
        public Builder setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
            FacebookNativeRecyclerAdapterWrapper.this.mAdapter = adapter;
            //register the observer for sync of the content and ads
            FacebookNativeRecyclerAdapterWrapper.this.mAdapter.registerAdapterDataObserver(
                    new AdapterWrapperObserver(FacebookNativeRecyclerAdapterWrapper.this, adapterCalculator, adFetcher));
            notifyDataSetChanged();
            return this;
        }

        public FacebookNativeRecyclerAdapterWrapper build() {
            //make 2 ads in the beginning
            prefetchAds(DEFAULT_LIMIT_OF_ADS -1);

            return FacebookNativeRecyclerAdapterWrapper.this;
        }

    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return mAdapter;
    }

    public FacebookAdapterCalculator getAdapterCalculator() {
        return adapterCalculator;
    }

    public int getFetchedAdsCount() {
        return adFetcher.getFetchedAdsCount();
    }

    public int getFetchingAdsCount() {
        return adFetcher.getFetchingAdsCount();
    }

    private int getViewTypeAdNative() {
        // For example, a source using types 0 to 2 should set 2, which gives the ad type 3.
        return getViewTypeBiggestSource() + VIEW_TYPE_AD_NATIVE + 1;
    }

    public int getViewTypeBiggestSource() {
        return viewTypeBiggestSource;
    }

    public void setViewTypeBiggestSource(int viewTypeBiggestSource) {
        this.viewTypeBiggestSource = viewTypeBiggestSource;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each ad gets its own NativeAd and inflated view and is set up at once. Its fetch is posted
     * to the main thread delayed by i*50 ms, so for count 3 the fetches run at 0, 50 and 100 ms.
     * Returns the last holder created, or null when count is 0 or less.
     */
    private NativeFacebookAdViewHolder prefetchAds(int count) {
        NativeFacebookAdViewHolder ad = null;
        for (int i = 0; i < count; i++) {
            final NativeAd na = new NativeAd(mContext, unitId);
            ViewGroup adView = CommonFunctions.getFacebookAdView(LayoutInflater.from(mContext), mNativeAdViewType);

            final NativeFacebookAdViewHolder adViewHolder = new NativeFacebookAdViewHolder(na, mNativeAdViewType, adView);
            adFetcher.setupAd(adViewHolder);
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    adFetcher.fetchAd(adViewHolder);
                }
            }, i * 50);

            ad = adViewHolder;

        }
        return ad;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (holder.getItemViewType() != getViewTypeAdNative()) {
            // A content row is translated back to its source position and bound by the source
            // adapter.
            int originPosition = adapterCalculator.getOriginalContentPosition(
                    position, adFetcher.getFetchingAdsCount(), mAdapter.getItemCount());
            mAdapter.onBindViewHolder(holder, originPosition);
        } else {
            ViewGroup adViewWrapper = ((NativeHolder) holder).getAdViewWrapper();
            int adIndex = adapterCalculator.getAdIndex(position);
            NativeFacebookAdViewHolder ad = adFetcher.getAdForIndex(adIndex);
            // When no ad exists yet for this slot, one is created and bound right away; its view
            // becomes visible only once it has loaded.
            if(ad == null) {
                ad = prefetchAds(1);
            }
            final ViewGroup wrapperAdView = ad.getAdViewContainer();
            // Clears the wrapper's previous ad first, so a recycled row never holds two ad views.
            mAdViewWrappingStrategy.recycleAdViewWrapper(adViewWrapper, wrapperAdView);

            // A view can have only one parent, and addView throws IllegalStateException for a view
            // that already has one. So the ad view is detached from any row it was bound to
            // before.
            if(wrapperAdView.getParent() != null){
                ViewGroup parent = (ViewGroup) wrapperAdView.getParent();
                parent.removeView(wrapperAdView);
            }
            mAdViewWrappingStrategy.addAdViewToWrapper(adViewWrapper, wrapperAdView);

            // An ad that has not loaded keeps its current visibility; onAdLoaded shows it later.
            if (ad.getAd().isAdLoaded()) {
                changeAdVisibility(ad, View.VISIBLE);
            }

        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ad rows get an empty wrapper here; the ad view itself is placed into it in
        // onBindViewHolder.
        if (viewType == getViewTypeAdNative()) {
            ViewGroup adViewWrapper = mAdViewWrappingStrategy.getAdViewWrapper(parent);
            return new NativeHolder(adViewWrapper);
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        if (mAdapter != null) {
            int adCount = adapterCalculator.getAdsCountToPublish(adFetcher.getFetchingAdsCount(), mAdapter.getItemCount());
            // An empty source gives 0 items even if the calculator would publish ads, so ads never
            // appear on their own.
            if (mAdapter.getItemCount() > 0) {
                return adCount + mAdapter.getItemCount();
            }
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Layout asks for the type of each position, so this is also where another ad is requested
        // whenever the calculator says this position needs one.
        checkNeedFetchAd(position);
        if (adapterCalculator.canShowAdAtPosition(position, adFetcher.getFetchingAdsCount())) {
            return getViewTypeAdNative();
        } else {
            int originPosition = adapterCalculator.getOriginalContentPosition(
                    position, adFetcher.getFetchingAdsCount(), mAdapter.getItemCount());
            return mAdapter.getItemViewType(originPosition);
        }
    }

    private void checkNeedFetchAd(int position) {
        if (adapterCalculator.hasToFetchAd(position, adFetcher.getFetchingAdsCount())) {
            prefetchAds(1);
        }
    }

    @Override
    public void onAdLoaded(int position, Object ad) {
        // The fetcher's ad index is turned into a wrapper position, and a neighbouring row is
        // notified: position 0 notifies row 1, and position 11 notifies row 10.
        int wrapperPosition = getAdapterCalculator().translateAdToWrapperPosition(position);
        changeAdVisibility(((NativeFacebookAdViewHolder) ad), View.VISIBLE);
        int indexToTriggerUpdate = wrapperPosition == 0 ? 1 : Math.max(0, wrapperPosition - 1);
        notifyItemChanged(indexToTriggerUpdate);
    }

    @Override
    public void onAdsCountChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onAdFailed(int position, int code, Object ad) {
        // Hides the failed ad's row. A negative index is clamped to 0 before translation, and then
        // a range starting at that row is refreshed.
        changeAdVisibility(((NativeFacebookAdViewHolder) ad), View.GONE);
        int wrapperPosition = getAdapterCalculator().translateAdToWrapperPosition(Math.max(position, 0));
        notifyItemRangeChanged(wrapperPosition, 15);
    }

    /**
     * Walks up from the ad view's parent to the ancestor directly under the RecyclerView, which is
     * the item root, and sets visibility there so the whole row shows or hides. If the ad view is
     * detached or sits directly in the RecyclerView, the ad view itself is changed.
     */
    private void changeAdVisibility(NativeFacebookAdViewHolder ad, int visibility){
        if(ad != null){
            ViewParent vParent = ad.getAdViewContainer().getParent();

            if (((vParent != null) && !(vParent instanceof RecyclerView))) {
                while (vParent.getParent() != null && !(vParent.getParent() instanceof RecyclerView)) {
                    vParent = vParent.getParent();
                }
                ((View) vParent).setVisibility(visibility);
            }else{
                //noinspection ConstantConditions
                ad.getAdViewContainer().setVisibility(visibility);
            }

        }
    }

}
