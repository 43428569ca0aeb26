package com.zalverel.tools.ads.native_ads_list.facebook;

/**
 * Places the ads of a wrapped list: the first ad at row firstAdIndex, then one after every
 * noOfDataBetweenAds source items; at most limitOfAds, at most as many as are fetched, and only
 * where enough source items come before them.
 */
public class FacebookAdapterCalculator {

    private int noOfDataBetweenAds;
    private int limitOfAds;
    private int firstAdIndex = 0;

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        this.noOfDataBetweenAds = noOfDataBetweenAds;
    }

    public void setLimitOfAds(int limitOfAds) {
        this.limitOfAds = limitOfAds;
    }

    public void setFirstAdIndex(int firstAdIndex) {
        this.firstAdIndex = firstAdIndex;
    }

    /**
     * Wrapper row of the ad with the given index.
     */
    public int translateAdToWrapperPosition(int adIndex) {
        return firstAdIndex + adIndex * (noOfDataBetweenAds + 1);
    }

    /**
     * Index of the ad slot at a wrapper row, or -1 when the row is not an ad slot.
     */
    public int getAdIndex(int position) {
        int offset = position - firstAdIndex;
        if (offset < 0 || offset % (noOfDataBetweenAds + 1) != 0) return -1;
        return offset / (noOfDataBetweenAds + 1);
    }

    /**
     * Number of ads shown among sourceItemCount items. Ad i comes after
     * firstAdIndex + i * noOfDataBetweenAds source items.
     */
    public int getAdsCountToPublish(int fetchingAdsCount, int sourceItemCount) {
        if (sourceItemCount <= 0 || sourceItemCount < firstAdIndex) return 0;
        int fitting = noOfDataBetweenAds > 0 ? (sourceItemCount - firstAdIndex) / noOfDataBetweenAds + 1 : limitOfAds;
        return Math.min(Math.min(fetchingAdsCount, limitOfAds), fitting);
    }

    public boolean canShowAdAtPosition(int position, int fetchingAdsCount) {
        int adIndex = getAdIndex(position);
        return adIndex >= 0 && adIndex < Math.min(fetchingAdsCount, limitOfAds);
    }

    /**
     * Source position of a wrapper row that is not an ad: the row less the ads shown before it.
     */
    public int getOriginalContentPosition(int position, int fetchingAdsCount, int sourceItemCount) {
        int slotsBefore = position <= firstAdIndex ? 0 : (position - firstAdIndex - 1) / (noOfDataBetweenAds + 1) + 1;
        return position - Math.min(slotsBefore, getAdsCountToPublish(fetchingAdsCount, sourceItemCount));
    }

    /**
     * A further ad is fetched once the list reaches the row of the last ad being fetched.
     */
    public boolean hasToFetchAd(int position, int fetchingAdsCount) {
        return fetchingAdsCount < limitOfAds && position >= translateAdToWrapperPosition(fetchingAdsCount - 1);
    }
}
