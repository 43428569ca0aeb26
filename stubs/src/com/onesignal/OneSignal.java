// Stand-in for the OneSignal push SDK (3.x). It receives no pushes and contacts no server: it keeps what it is told
// (initialized, subscription, tags, the opened-notification handler) in memory and writes it to the log.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps init, subscription, tags and the opened handler in static fields locked on the class and
 * only logs each change, while the real SDK registers the device and syncs these with its server.
 */
public class OneSignal {
    private static final String TAG = "OneSignal";

    private static boolean initialized;
    private static boolean subscribed = true;
    private static final Map<String, String> tags = new HashMap<>();
    private static NotificationOpenedHandler notificationOpenedHandler;

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private OSInFocusDisplayOption displayOption;
        private boolean unsubscribeWhenNotificationsAreDisabled;
        private NotificationOpenedHandler handler;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            this.unsubscribeWhenNotificationsAreDisabled = unsubscribe;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            synchronized (OneSignal.class) {
                initialized = true;
                notificationOpenedHandler = handler;
            }
            Log.i(TAG, "init for " + context.getPackageName() + ", in focus: " + displayOption
                    + ", unsubscribe when notifications are disabled: " + unsubscribeWhenNotificationsAreDisabled);
        }
    }

    /**
     * Only logs here, while the real call removes the notifications OneSignal has shown.
     */
    public static void clearOneSignalNotifications() {
        Log.i(TAG, "clearOneSignalNotifications: none shown by this stand-in");
    }

    public static synchronized void setSubscription(boolean enable) {
        subscribed = enable;
        Log.i(TAG, "subscription " + (enable ? "on" : "off"));
    }

    public static synchronized void sendTags(JSONObject keyValues) {
        Iterator<String> keys = keyValues.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            putTag(key, keyValues.optString(key));
        }
        Log.i(TAG, "tags now " + tags);
    }

    public static synchronized void sendTag(String key, String value) {
        putTag(key, value);
        Log.i(TAG, "tags now " + tags);
    }

    // An empty value removes the tag.
    private static void putTag(String key, String value) {
        if (value == null || value.isEmpty()) tags.remove(key);
        else tags.put(key, value);
    }

    /**
     * Returns a copy at once, while the real SDK hands tags back through a callback.
     */
    public static synchronized Map<String, String> getTags() {
        return new HashMap<>(tags);
    }

    public static synchronized boolean isSubscribed() {
        return subscribed;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized NotificationOpenedHandler getNotificationOpenedHandler() {
        return notificationOpenedHandler;
    }
}
