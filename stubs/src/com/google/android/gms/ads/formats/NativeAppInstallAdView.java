// Stand-in for Google Mobile Ads' NativeAppInstallAdView: the root of an install ad's layout, keeping its asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * setNativeAd only passes the icon to show(), which colours the media view and reports taps as the
 * ad opened.
 */
public class NativeAppInstallAdView extends NativeAdView {
    private View iconView;
    private View storeView;
    private View priceView;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAppInstallAd ad) {
        show(ad, ad.getIcon());
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setStoreView(View view) {
        storeView = view;
    }

    public View getStoreView() {
        return storeView;
    }

    public void setPriceView(View view) {
        priceView = view;
    }

    public View getPriceView() {
        return priceView;
    }
}
