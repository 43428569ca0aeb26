/*
 * Tests CommonFunctions.ReloadWebView with an interval of 1: the WebView must reload repeatedly
 * while its activity is alive and stop once the activity finishes. Each check sleeps in real time,
 * then drains the main looper and counts reloads.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReloadWebViewTest {

    @Test
    public void reloadsEveryIntervalUntilItsActivityFinishes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView web = new WebView(activity);
        CommonFunctions.ReloadWebView task = new CommonFunctions.ReloadWebView(activity, 1, web);
        // No reload happens within the first 700 ms.
        assertEquals(0, reloads(web, 700));
        // Polls every 50 ms, up to 100 times, until two reloads have happened.
        for (int i = 0; reloads(web, 50) < 2; i++) assertTrue(i < 100);
        activity.finish();
        int stopped = reloads(web, 1300);
        // Over the 2.3 s after that count, no further reload comes.
        assertEquals(stopped, reloads(web, 2300));
        // Cancels the timer so it does not outlive the test.
        task.timer.cancel();
    }

    private static int reloads(WebView web, long wait) throws Exception {
        Thread.sleep(wait);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getReloadInvocations();
    }
}
