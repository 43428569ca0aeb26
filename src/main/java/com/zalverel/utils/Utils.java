/*
 * Treats devices whose smallest width is at least 600dp as tablets.
 */
package com.zalverel.utils;

import android.content.Context;

public class Utils {

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
