// Stand-in for Google Mobile Ads' NativeAd: what content and install ads share (their unit id, headline and body, and
// reporting a tap to the AdListener as the ad opened). Its Image is a plain colour.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

public abstract class NativeAd {
    final String adUnitId;
    private final AdListener adListener;

    NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public CharSequence getHeadline() {
        return "Ad " + adUnitId;
    }

    public CharSequence getBody() {
        return "Text of ad " + adUnitId;
    }

    void recordClick() {
        if (adListener != null) adListener.onAdOpened();
    }

    Image image() {
        return new Image(0xFF000000 | adUnitId.hashCode());
    }

    public static class Image {
        private final int color;

        Image(int color) {
            this.color = color;
        }

        public Drawable getDrawable() {
            return new ColorDrawable(color);
        }
    }
}
