// Stand-in for Google Mobile Ads' AdRequest: a request with no options (the stand-in ads load nothing remotely).
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
