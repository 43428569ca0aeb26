package com.zalverel.tools.ads.native_ads_list.facebook;

import android.support.v7.widget.RecyclerView;

/**
 * Forwards the source adapter's changes to the wrapper. Changed items are refreshed at their
 * wrapper rows; insertions, removals and moves shift the ads, so they refresh the whole list.
 */
public class AdapterWrapperObserver extends RecyclerView.AdapterDataObserver {

    private final FacebookNativeRecyclerAdapterWrapper wrapper;
    private final FacebookAdapterCalculator calculator;
    private final FacebookAdsFetcher fetcher;

    public AdapterWrapperObserver(FacebookNativeRecyclerAdapterWrapper wrapper, FacebookAdapterCalculator calculator, FacebookAdsFetcher fetcher) {
        this.wrapper = wrapper;
        this.calculator = calculator;
        this.fetcher = fetcher;
    }

    @Override
    public void onChanged() {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        int first = getWrapperPosition(positionStart);
        int last = getWrapperPosition(positionStart + itemCount - 1);
        wrapper.notifyItemRangeChanged(first, last - first + 1);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        wrapper.notifyDataSetChanged();
    }

    /**
     * The wrapper row showing a source item: the first non-ad row that maps back to it.
     */
    private int getWrapperPosition(int sourcePosition) {
        int fetching = fetcher.getFetchingAdsCount();
        int sourceCount = wrapper.getAdapter().getItemCount();
        int position = sourcePosition;
        while (calculator.canShowAdAtPosition(position, fetching)
                || calculator.getOriginalContentPosition(position, fetching, sourceCount) < sourcePosition) {
            position++;
        }
        return position;
    }
}
