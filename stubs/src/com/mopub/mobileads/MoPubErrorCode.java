// Stand-in for MoPub's MoPubErrorCode: why a stand-in MoPub banner did not load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID, NO_CONNECTION
}
