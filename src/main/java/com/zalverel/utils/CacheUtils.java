package com.zalverel.utils;

import com.zalverel.application.BaseApplication;

public class CacheUtils {

    /** True when the time (millis) stored under key is less than maxAgeHours old. */
    public static boolean isCacheAliveCall(String key, float maxAgeHours) {
        long stored = SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getLong(key, 0L);
        return System.currentTimeMillis() - stored < (long) (maxAgeHours * 60 * 60 * 1000);
    }

    public static void refreshCacheTimer(String key) {
        SettingsUtils.getSettingsPreference(BaseApplication.getContext()).edit()
                .putLong(key, System.currentTimeMillis()).apply();
    }
}
