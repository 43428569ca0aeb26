// Stand-in for Google Mobile Ads' AdListener: callbacks of a stand-in ad, each a no-op until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
