// Stand-in for the clockbyte admobadapter library: a RecyclerView row holding the wrapper an ad view goes into.
package com.clockbyte.admobadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class NativeHolder extends RecyclerView.ViewHolder {
    private final ViewGroup adViewWrapper;

    public NativeHolder(ViewGroup adViewWrapper) {
        super(adViewWrapper);
        this.adViewWrapper = adViewWrapper;
    }

    public ViewGroup getAdViewWrapper() {
        return adViewWrapper;
    }
}
