/*
 * Broadcasts download start and stop actions that carry a category slug, so receivers can react
 * only to the slug of their own category. Both public methods share one builder, which differs
 * only in the action.
 */
package com.zalverel.utils;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {

    public static final String ACTION_DOWNLOADING_START = "com.zalverel.DOWNLOADING_START";
    public static final String ACTION_DOWNLOADING_STOP = "com.zalverel.DOWNLOADING_STOP";
    public static final String EXTRA_CATEGORY_SLUG = "category_slug";

    public static void sendDownloadingStartIntent(Context context, String categorySlug) {
        sendDownloadingIntent(context, ACTION_DOWNLOADING_START, categorySlug);
    }

    public static void sendDownloadingStopIntent(Context context, String categorySlug) {
        sendDownloadingIntent(context, ACTION_DOWNLOADING_STOP, categorySlug);
    }

    private static void sendDownloadingIntent(Context context, String action, String categorySlug) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_CATEGORY_SLUG, categorySlug);
        // Without a package the broadcast is implicit, and receivers in other apps could get it.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
