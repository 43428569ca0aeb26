// Stand-in for Google Mobile Ads' NativeAdOptions: default options for native ads (the stand-in has none to set).
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
