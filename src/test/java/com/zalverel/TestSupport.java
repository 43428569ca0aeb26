package com.zalverel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalverel.android.thepause.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.utils.SettingsUtils;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubsite.SiteServer;

/** Shared by the tests and the start: the stand-in site on this machine, and waiting for the app's background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in site on a free port of this machine and points the app's root_url setting at it. */
    public static SiteServer startSite(File dataDir) {
        SiteServer site = SiteServer.start(0, dataDir);
        pointAt("http://localhost:" + site.getPort());
        return site;
    }

    public static void pointAt(String rootUrl) {
        SettingsUtils.getSettingsPreference(BaseApplication.getContext()).edit().putString("root_url", rootUrl).commit();
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            Thread.sleep(20);
        }
    }

    /** Launches the app as Android does: the package's launch intent, its activity through create, start and resume. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent extras) throws Exception {
        Context context = BaseApplication.getContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extras != null) launch.putExtras(extras);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(type, launch).setup().get();
    }

    /** The titles of the home screen's tabs. */
    public static List<String> tabTitles(Activity home) {
        List<String> titles = new ArrayList<>();
        ViewPager pager = home.findViewById(R.id.pager);
        if (pager.getAdapter() == null) return titles;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        return titles;
    }

    /** The post titles the list of the pager's current page shows. */
    public static List<String> shownPosts(Activity home) {
        List<String> titles = new ArrayList<>();
        ViewPager pager = home.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.list);
            if (list == null || list.getAdapter() == null) continue;
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            for (int j = 0; j < list.getChildCount(); j++) {
                View title = list.getChildAt(j).findViewById(R.id.post_title);
                if (title instanceof TextView) titles.add(((TextView) title).getText().toString());
            }
            break;
        }
        return titles;
    }

}
