package com.zalverel.tools;

/**
 * Ad platforms the site can choose, each with the name stored in the "advertising_platform"
 * setting.
 */
public enum AdPlatform {
    ADMOB("admob"),
    MOPUB("mopub"),
    GDFP("gdfp"),
    FB("facebook");

    private final String sharedPreferencesName;

    AdPlatform(String sharedPreferencesName) {
        this.sharedPreferencesName = sharedPreferencesName;
    }

    public String getSharedPreferencesName() {
        return sharedPreferencesName;
    }
}
