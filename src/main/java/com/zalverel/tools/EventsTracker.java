/*
 * Provides one shared tracker, created on the first getTracker call, that turns each event into
 * one line of text. While tracking is enabled, that line is logged and kept as lastEvent. Tracking
 * starts off and turns on only when activateAnalytics finds any of the three settings non-empty,
 * and events sent before that are dropped.
 */
package com.zalverel.tools;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zalverel.application.BaseApplication;
import com.zalverel.utils.SettingsUtils;

/**
 * The app's analytics: while tracking is on, each event is written to the log and kept as the
 * last event.
 */
public class EventsTracker {

    private static final String TAG = "EventsTracker";
    private static EventsTracker tracker;

    /**
     * Starts false, so every event is ignored until activateAnalytics turns tracking on.
     */
    private boolean enabled = false;
    private String lastEvent;

    public enum AdFormat {
        NATIVE, BANNER
    }

    public enum AdPosition {
        TOP, BOTTOM, LIST
    }

    private EventsTracker() {
    }

    /**
     * Synchronized, so two threads reaching it at first use still share one instance.
     */
    public static synchronized EventsTracker getTracker() {
        if (tracker == null) {
            tracker = new EventsTracker();
        }
        return tracker;
    }

    /**
     * Turns tracking on when the settings hold a tracking id or key, and off otherwise.
     */
    public void activateAnalytics() {
        SharedPreferences prefs = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        // Any one of the three non-empty values turns tracking on, and if all three are empty a
        // later call turns it off again.
        enabled = !TextUtils.isEmpty(prefs.getString("google-tracking-id", ""))
                || !TextUtils.isEmpty(prefs.getString("quantcast_api_key", ""))
                || !TextUtils.isEmpty(prefs.getString("comscore_c2", ""));
        Log.i(TAG, "analytics " + (enabled ? "on" : "off"));
    }

    public void trackPushNotificationOpened(Integer postId, String postUrl) {
        // Null arguments print as "null". A push carrying only a url logs post_id=null url=<that
        // url>.
        track("push_opened post_id=" + postId + " url=" + postUrl);
    }

    public void trackFavorite(String onOff, String url) {
        track("favorite " + onOff + " url=" + url);
    }

    public void trackAdClicked(AdFormat adFormat, AdPosition adPosition, String adUnitId) {
        track("ad_clicked format=" + adFormat + " position=" + adPosition + " unit=" + adUnitId);
    }

    public String getLastEvent() {
        return lastEvent;
    }

    private synchronized void track(String event) {
        // A disabled tracker neither logs the event nor replaces lastEvent.
        if (!enabled) return;
        Log.i(TAG, event);
        lastEvent = event;
    }
}
