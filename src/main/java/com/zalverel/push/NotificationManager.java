/*
 * Chooses OneSignal or Pushbots once in init and keeps that choice in a static field. Every later
 * call branches on that field to forward subscription changes and topic tags to the chosen
 * service. init has to run first; until then the field is null and calls take the Pushbots branch.
 * Tags come from the "tags" and "unusedTags" string sets in the "ZalverelPreferences"
 * SharedPreferences, plus an "all" flag read through MySharedPreferences. Opened-notification
 * listeners are registered with both handler classes.
 */
package com.zalverel.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalverel.application.BaseApplication;
import com.zalverel.tools.MySharedPreferences;
import com.onesignal.OneSignal;
import com.pushbots.push.Pushbots;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class responsible for managing notifications (initialize, setNotificationOpenedListener, toggleNotifications and updateTags).
 * This class is also responsible for deciding which service(oneSignal or pushbots) to use at given moment
 */
public class NotificationManager {
    /**
     * Names the manifest meta-data key that is looked up; the OneSignal app id itself is the value
     * stored under this key.
     */
    private static final String ONE_SIGNAL_APP_ID = "onesignal_app_id";
    /**
     * Sentinels shared with the opened handlers: a post id of 0 or a null URL means the push
     * carried none.
     */
    public static final int NOT_SET_POST_ID_VALUE = 0;
    public static final String NOT_SET_POST_URL_VALUE = null;
    private static NotificationPlatform currentNotificationPlatform;


    /**
     * Returns ONE_SIGNAL only for a non-empty value under the key. A missing key, a missing
     * metaData bundle or a failed package lookup all fall back to PUSHBOTS.
     */
    private static NotificationPlatform determineCurrentNotificationPlatform(Context context) {
        String metaValue = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaValue = applicationInfo.metaData == null ? null : (String) applicationInfo.metaData.get(ONE_SIGNAL_APP_ID);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue != null && !metaValue.isEmpty() ? NotificationPlatform.ONE_SIGNAL : NotificationPlatform.PUSHBOTS;
    }

    public static void init(final Context context) {
        currentNotificationPlatform = determineCurrentNotificationPlatform(context);
        if (currentNotificationPlatform == NotificationPlatform.ONE_SIGNAL) {
            OneSignal.startInit(context).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler())
                    .init();
            // Clears any OneSignal notifications already shown, on every init.
            OneSignal.clearOneSignalNotifications();
        } else {
            Pushbots.sharedInstance().init(context);
            Pushbots.sharedInstance().setCustomHandler(PushBotsNotificationOpenedHandler.class);
            Pushbots.sharedInstance().registerForRemoteNotifications();
        }
    }

    /**
     * The listener goes into both handlers whatever the platform, so it fires for either service.
     */
    public static void setNotificationOpenedListener(OneSignalNotificationOpenedHandler.OpenedFromPushListener listener) {
        OneSignalNotificationOpenedHandler.addListener(listener);
        PushBotsNotificationOpenedHandler.addListener(listener);
    }

    public static void toggleNotifications(boolean isEnabled) {
        if (currentNotificationPlatform == NotificationPlatform.ONE_SIGNAL) {
            OneSignal.setSubscription(isEnabled);
        } else {
            Pushbots.sharedInstance().toggleNotifications(isEnabled);
            Pushbots.setNotificationEnabled(isEnabled);
        }
        // Tags are resent only when enabling; disabling changes only the subscription.
        if (isEnabled) updateTags();
    }

    public static void updateTags() {
        SharedPreferences sharedPreferences = BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
        // When true, the device subscribes to the single "all" tag and drops its specific tags.
        boolean isAllToSend = new MySharedPreferences(BaseApplication.getContext()).getPreferencesAll();

        Set<String> tags = sharedPreferences.getStringSet("tags", new HashSet<String>());
        Set<String> unusedTags = sharedPreferences.getStringSet("unusedTags", new HashSet<String>());
        JSONArray tagsArray = new JSONArray(tags);
        JSONArray unusedArray = new JSONArray(unusedTags);

        if (currentNotificationPlatform == NotificationPlatform.ONE_SIGNAL) {
            sendTagsToOneSignal(tags, unusedTags, isAllToSend);
        } else {
            sendTagsToPushbots(tagsArray, unusedArray, isAllToSend);
        }
    }

    /**
     * In "all" mode this tags "all" and untags the chosen tags, and unusedArray is ignored.
     * Otherwise it tags the chosen tags, untags "all" and the unused ones, and turns notifications
     * off when no tag is chosen.
     */
    private static void sendTagsToPushbots(JSONArray tagsArray, JSONArray unusedArray, boolean isAllToSend) {

        if (isAllToSend) {
            Pushbots.sharedInstance().toggleNotifications(true);
            Pushbots.tag("all");
            Pushbots.untag(tagsArray);
        } else {
            Pushbots.tag(tagsArray);
            Pushbots.untag("all");
            Pushbots.untag(unusedArray);

            if (tagsArray.length() > 0) {
                Pushbots.sharedInstance().toggleNotifications(true);
            } else {
                Pushbots.sharedInstance().toggleNotifications(false);
            }
        }
    }

    /**
     * All changes go into one map sent in a single call, with an empty value marking a tag to
     * clear. Later puts overwrite earlier ones, so in the non-all branch a tag found in both sets
     * ends up "".
     */
    private static void sendTagsToOneSignal(Set<String> tags, Set<String> unusedTags, boolean isAllToSend) {
        Map<String, String> map = new HashMap<>();

        if (isAllToSend) {
            toggleOneSignalAllTag(map, true);
            toggleOneSignalTags(map, tags, false);
        } else {
            toggleOneSignalTags(map, tags, true);
            toggleOneSignalTags(map, unusedTags, false);
            toggleOneSignalAllTag(map, false);
        }
        OneSignal.sendTags(new JSONObject(map));
    }

    /**
     * setFilled true maps a tag to its own name, and false maps it to "".
     */
    private static void toggleOneSignalTags(Map<String, String> tagsMap, Set<String> tags, boolean setFilled) {
        for (String tag : tags) {
            if (setFilled) {
                tagsMap.put(tag, tag);
            } else {
                tagsMap.put(tag, "");
            }
        }
    }

    private static void toggleOneSignalAllTag(Map<String, String> tagsMap, boolean setFilled) {
        if (setFilled) {
            tagsMap.put("all", "all");
        } else {
            tagsMap.put("all", "");
        }
    }

    private enum NotificationPlatform {
        ONE_SIGNAL, PUSHBOTS
    }
}
