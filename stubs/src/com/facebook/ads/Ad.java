// Stand-in for Facebook Audience Network's Ad: what every ad of this stand-in (NativeAd, AdView) is.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
