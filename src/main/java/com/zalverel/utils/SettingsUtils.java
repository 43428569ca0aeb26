/*
 * Reads settings from one private preferences file and builds the site's URLs. Each builder
 * appends to the one before it, so getConfigUrl returns the root followed by
 * "/zalverel-api/settings".
 */
package com.zalverel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalverel.android.thepause.R;
import com.zalverel.application.BaseApplication;

public class SettingsUtils {

    public static final String PREFERENCES_FILE = "ZalverelPreferences";

    public static SharedPreferences getSettingsPreference(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /** The site root: the "root_url" preference, else R.string.root_url. */
    public static String getRootUrl() {
        Context context = BaseApplication.getContext();
        // The preference is read on every call, so a changed root_url takes effect on the next URL
        // built.
        return getSettingsPreference(context).getString("root_url", context.getString(R.string.root_url));
    }

    public static String getPluginUrl() {
        return "/zalverel-api";
    }

    public static String getPluginsUrl() {
        return getRootUrl() + getPluginUrl();
    }

    public static String getConfigUrl() {
        return getPluginsUrl() + "/settings";
    }
}
