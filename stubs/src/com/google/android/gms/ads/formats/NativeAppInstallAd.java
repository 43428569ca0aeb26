// Stand-in for Google Mobile Ads' NativeAppInstallAd: a loaded app install ad whose texts name its ad unit id.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeAppInstallAd extends NativeAd {
    public NativeAppInstallAd(String adUnitId, AdListener adListener) {
        super(adUnitId, adListener);
    }

    public CharSequence getCallToAction() {
        return "Install ad " + adUnitId;
    }

    public CharSequence getStore() {
        return "Store of ad " + adUnitId;
    }

    public CharSequence getPrice() {
        return "Price of ad " + adUnitId;
    }

    public NativeAd.Image getIcon() {
        return image();
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd);
    }
}
