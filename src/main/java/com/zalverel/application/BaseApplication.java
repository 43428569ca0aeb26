package com.zalverel.application;

import android.app.Application;
import android.content.Context;

import com.zalverel.push.NotificationManager;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * Application singleton: gives static code the application context, keeps cookies for the
 * subscription login and starts the push notification platform.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // subscriptionLogin builds a JavaNetCookieJar over CookieHandler.getDefault(), which must not be null.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        // A push opened before this process syncs the settings is tracked with the stored ones.
        EventsTracker.getTracker().activateAnalytics();
        NotificationManager.init(this);
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static boolean shouldDisableAllKindOfAds() {
        return CommonFunctions.isSubscribed();
    }
}
