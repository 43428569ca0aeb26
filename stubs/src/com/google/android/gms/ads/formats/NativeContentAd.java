// Stand-in for Google Mobile Ads' NativeContentAd: a loaded content ad whose texts name its ad unit id.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(String adUnitId, AdListener adListener) {
        super(adUnitId, adListener);
    }

    public CharSequence getCallToAction() {
        return "Open ad " + adUnitId;
    }

    public NativeAd.Image getLogo() {
        return image();
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd nativeContentAd);
    }
}
