/*
 * Handles the opening of a OneSignal push notification: reads a post id and a url from the
 * notification's additional data, reports the open to the events tracker, then routes it. When any
 * listener is registered, each one gets the id and url; otherwise the app's launch activity is
 * started with them as extras, which HomepageActivity reads in onCreate. Listeners are added and
 * removed through the static methods, so every handler instance shares one list.
 */
package com.zalverel.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.application.BaseApplication;
import com.zalverel.tools.EventsTracker;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Class handling notifications opened via the OneSignal service.
 */
public class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    /**
     * Static, so it outlives any one screen; a screen left in it keeps getting opens after it
     * pauses.
     */
    private static List<OpenedFromPushListener> listeners = new ArrayList<>();

    private String TAG = "OneSignal";

    public interface OpenedFromPushListener {
        void onOpenedFromPush(int postId, String postUrl);
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject data = result.getAdditionalData();
        Log.d(TAG, "opened " + data);

        int postId = NotificationManager.NOT_SET_POST_ID_VALUE;
        String postUrl = NotificationManager.NOT_SET_POST_URL_VALUE;
        if (null != data) {
            // post_id may come as a number or as a numeric string.
            if (!data.isNull("post_id")) {
                // A value that does not parse as a number leaves the not-set id, so nothing is
                // tracked for it.
                postId = data.optInt("post_id", NotificationManager.NOT_SET_POST_ID_VALUE);
                if (postId != NotificationManager.NOT_SET_POST_ID_VALUE) {
                    EventsTracker.getTracker().trackPushNotificationOpened(postId, null);
                }
            }
            if (!data.isNull("url")) {
                postUrl = data.optString("url");
                EventsTracker.getTracker().trackPushNotificationOpened(null, postUrl);
            }
        } else {
            EventsTracker.getTracker().trackPushNotificationOpened(null, null);
        }

        // With a listener registered no activity is started; HomepageActivity then opens the
        // article itself on its UI thread.
        if (!listeners.isEmpty()) {
            for (OpenedFromPushListener listener : listeners) {
                listener.onOpenedFromPush(postId, postUrl);
            }
        } else {
            Context context = BaseApplication.getContext();
            Intent intent = new Intent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            // Started from the application context, so it needs a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true);
            // The id wins over the url, in the same order HomepageActivity.openFromPush checks
            // them.
            if (postId != NotificationManager.NOT_SET_POST_ID_VALUE) {
                intent.putExtra(HomepageActivity.EXTRA_POST_ID, postId);
            } else if (postUrl != null && !postUrl.equals(NotificationManager.NOT_SET_POST_URL_VALUE)) {
                intent.putExtra(HomepageActivity.EXTRA_URL, postUrl);
            }

            context.startActivity(intent);
        }
    }

    public static void addListener(OpenedFromPushListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(OpenedFromPushListener listener) {
        listeners.remove(listener);
    }
}
