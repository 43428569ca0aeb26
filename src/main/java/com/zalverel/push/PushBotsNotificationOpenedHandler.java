/*
 * Receives Pushbots broadcasts and acts only on the message-open action. It reports the open back
 * to Pushbots, reads an optional post_id and url from the payload, and records tracking events. If
 * listeners are registered (through NotificationManager.setNotificationOpenedListener), it hands
 * the values to them; otherwise it launches the app with the values as intent extras.
 */
package com.zalverel.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalverel.activity.HomepageActivity;
import com.zalverel.tools.EventsTracker;
import com.pushbots.push.Pushbots;

import java.util.ArrayList;
import java.util.List;

/**
 * Class handling notifications sent via pushBots service.
 */
public class PushBotsNotificationOpenedHandler extends BroadcastReceiver {

    /**
     * Static, so every receiver instance shares it. Duplicate registrations are kept and called
     * once each.
     */
    private static List<OneSignalNotificationOpenedHandler.OpenedFromPushListener> listeners = new ArrayList<>();

    private String TAG = "PB3";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "received" + action);

        if (action.equals("com.pushbots.MSG_OPEN")) {
            Bundle extras = intent.getExtras();
            Bundle b = extras.getBundle("com.pushbots.MSG_OPEN");
            Pushbots.PushNotificationOpened(context, b);

            // Both values start at the not-set sentinels and stay there when the payload lacks
            // them.
            int postId = NotificationManager.NOT_SET_POST_ID_VALUE;
            String postUrl = NotificationManager.NOT_SET_POST_URL_VALUE;
            if (null != b) {
                if( (null != b.getString("post_id")) ){
                    try {
                        // A non-numeric value keeps the sentinel, and "0" parses to the sentinel
                        // itself, so neither case is tracked.
                        postId = Integer.parseInt(b.getString("post_id"));
                    } catch (NumberFormatException e) {
                        // A non-numeric post_id leaves the post id not set.
                    }
                    if(postId != NotificationManager.NOT_SET_POST_ID_VALUE) {
                        EventsTracker.getTracker().trackPushNotificationOpened(postId, null);
                    }
                }
                // A payload with both an id and a URL records two separate tracking events.
                if((null != b.getString("url"))){
                    postUrl = b.getString("url");
                    if(postUrl != NotificationManager.NOT_SET_POST_URL_VALUE) {
                        EventsTracker.getTracker().trackPushNotificationOpened(null ,postUrl);
                    }
                }
            }else{
                // A missing payload bundle is still tracked, with both values null.
                EventsTracker.getTracker().trackPushNotificationOpened(null, null);
            }

            // Listeners receive both values as read. Only the fallback launch below gives the post
            // id priority.
            if (!listeners.isEmpty()) {
                for (OneSignalNotificationOpenedHandler.OpenedFromPushListener listener : listeners) {
                    listener.onOpenedFromPush(postId, postUrl);
                }
            } else {
                String packageName = context.getPackageName();
                // Copies the package's own launch intent so that extras can be added.
                Intent launchIntent = new Intent(context.getPackageManager().getLaunchIntentForPackage(packageName));

                launchIntent.putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true);
                // The URL is added only when no post id was found. Example: post_id "42" with a
                // url puts only EXTRA_POST_ID.
                if (postId != NotificationManager.NOT_SET_POST_ID_VALUE ) {
                    launchIntent.putExtra(HomepageActivity.EXTRA_POST_ID, postId);
                } else if(postUrl != null && !postUrl.equals(NotificationManager.NOT_SET_POST_URL_VALUE)){
                    launchIntent.putExtra(HomepageActivity.EXTRA_URL, postUrl);
                }

                launchIntent.putExtra(HomepageActivity.EXTRA_PUSHBOTS_OPENED_COLD_START, "anyValue");

                context.startActivity(launchIntent);
            }
        }
    }

    /**
     * Adding the same listener again appends it once more, and removeListener drops one
     * occurrence.
     */
    public static void addListener(OneSignalNotificationOpenedHandler.OpenedFromPushListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(OneSignalNotificationOpenedHandler.OpenedFromPushListener listener) {
        listeners.remove(listener);
    }
}
