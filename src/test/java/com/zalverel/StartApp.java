package com.zalverel;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalverel.fragment.ListPostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

import stubsite.SiteServer;

/**
 * The start (README): serves the stand-in site from -Dsite.data (default stubs/site-data) at -Dsite.url
 * (default the app's root url, http://localhost:8765), launches the app as Android does and prints what the
 * home screen shows. Its name keeps it out of the test run; `mvn test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("site.url", "http://localhost:8765");
        java.net.URL parsed = new java.net.URL(url);
        SiteServer site = SiteServer.start(parsed.getPort() < 0 ? 80 : parsed.getPort(),
                new File(System.getProperty("site.data", "stubs/site-data")));
        try {
            TestSupport.pointAt(url);
            final Activity home = TestSupport.launch(null);
            TestSupport.waitFor(() -> !TestSupport.shownPosts(home).isEmpty());
            System.out.println("== Home screen of " + url);
            System.out.println("Tabs: " + String.join(" | ", TestSupport.tabTitles(home)));
            System.out.println("First tab's posts:");
            for (String title : TestSupport.shownPosts(home)) System.out.println("  " + title);
            // A list shown to its end loads its next page: that ends before the site stops.
            Field loading = ListPostFragment.class.getDeclaredField("loading");
            loading.setAccessible(true);
            Fragment list = ((FragmentActivity) home).getSupportFragmentManager().getFragments().get(0);
            TestSupport.waitFor(() -> !loading.getBoolean(list));
        } finally {
            site.stop();
        }
    }
}
