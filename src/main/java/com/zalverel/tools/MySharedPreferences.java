package com.zalverel.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalverel.utils.SettingsUtils;

/**
 * The user's own choices, kept in the "ZalverelPreferences" file.
 */
public class MySharedPreferences {

    private static final String PREFERENCES_VIEW = "preferences_view";
    private static final String PREFERENCES_ALL = "preferences_all";
    private static final String SUBSCRIPTION_USERNAME = "subscription_username";
    private static final String SUBSCRIPTION_PASSWORD = "subscription_password";

    private final SharedPreferences prefs;

    public MySharedPreferences(Context context) {
        prefs = SettingsUtils.getSettingsPreference(context);
    }

    /**
     * True when the post lists use the extended view.
     */
    public boolean getPreferencesView() {
        return prefs.getBoolean(PREFERENCES_VIEW, false);
    }

    /**
     * True when the user wants every notification (the "all" tag).
     */
    public boolean getPreferencesAll() {
        return prefs.getBoolean(PREFERENCES_ALL, true);
    }

    /**
     * Stores the subscription login; a null value removes it.
     */
    public void setSubscriptionProfile(String username, String password) {
        SharedPreferences.Editor editor = prefs.edit();
        putOrRemove(editor, SUBSCRIPTION_USERNAME, username);
        putOrRemove(editor, SUBSCRIPTION_PASSWORD, password);
        editor.apply();
    }

    private static void putOrRemove(SharedPreferences.Editor editor, String key, String value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }
}
