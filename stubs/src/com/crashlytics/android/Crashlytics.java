// Stand-in for the Crashlytics SDK: reported exceptions go to the Android log (nothing is sent anywhere).
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
