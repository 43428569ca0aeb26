// Stand-in for the Pushbots push SDK. It receives no pushes and contacts no server: the shared instance keeps what
// it is told (context, custom handler class, registered, notifications enabled, tags) in memory and logs it.
package com.pushbots.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;

import java.util.LinkedHashSet;
import java.util.Set;

public class Pushbots {
    private static final String TAG = "Pushbots";
    private static final Pushbots instance = new Pushbots();

    private Context context;
    private Class<?> customHandler;
    private boolean registered;
    private boolean notificationsEnabled = true;
    private final Set<String> tags = new LinkedHashSet<>();

    private Pushbots() {
    }

    public static Pushbots sharedInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        Log.i(TAG, "init for " + this.context.getPackageName());
    }

    public synchronized void setCustomHandler(Class<?> handler) {
        customHandler = handler;
        Log.i(TAG, "opened pushes go to " + handler.getName());
    }

    public synchronized void registerForRemoteNotifications() {
        registered = true;
        Log.i(TAG, "registered for remote notifications");
    }

    public synchronized void toggleNotifications(boolean enabled) {
        notificationsEnabled = enabled;
        Log.i(TAG, "notifications " + (enabled ? "on" : "off"));
    }

    public static void setNotificationEnabled(boolean enabled) {
        instance.toggleNotifications(enabled);
    }

    public static void tag(String tag) {
        synchronized (instance) {
            instance.tags.add(tag);
            Log.i(TAG, "tags now " + instance.tags);
        }
    }

    public static void tag(JSONArray tags) {
        for (int i = 0; i < tags.length(); i++) tag(tags.optString(i));
    }

    public static void untag(String tag) {
        synchronized (instance) {
            instance.tags.remove(tag);
            Log.i(TAG, "tags now " + instance.tags);
        }
    }

    public static void untag(JSONArray tags) {
        for (int i = 0; i < tags.length(); i++) untag(tags.optString(i));
    }

    public static void PushNotificationOpened(Context context, Bundle extras) {
        Log.i(TAG, "notification opened: " + extras);
    }

    public static Set<String> getTags() {
        synchronized (instance) {
            return new LinkedHashSet<>(instance.tags);
        }
    }

    public static boolean isNotificationsEnabled() {
        synchronized (instance) {
            return instance.notificationsEnabled;
        }
    }

    public static boolean isRegistered() {
        synchronized (instance) {
            return instance.registered;
        }
    }
}
