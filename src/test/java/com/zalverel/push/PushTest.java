/*
 * Tests push notification setup and the opening of notifications for both push libraries. The
 * setup tests write topic choices into the app's preferences and check the subscription state and
 * tags each library ends up with. The open tests cover two paths: a resumed home screen that
 * listens for opens and starts the article itself, and no listener, where the app is launched with
 * the payload as extras. The listener lists are static, so they are cleared by reflection around
 * every test. Opens sent as a Pushbots broadcast need a main-looper idle before their effects can
 * be checked.
 */
package com.zalverel.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.pushbots.push.Pushbots;
import com.zalverel.TestSupport;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Post;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;

import stubsite.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    // Screens left resumed by other tests stay in the static lists.
    @Before @After
    public void noListeners() throws Exception {
        // Both handler classes keep a private static field named "listeners", read here with a
        // null target.
        for (Class<?> h : new Class<?>[]{OneSignalNotificationOpenedHandler.class, PushBotsNotificationOpenedHandler.class}) {
            Field f = h.getDeclaredField("listeners");
            f.setAccessible(true);
            ((List<?>) f.get(null)).clear();
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences prefs() {
        return BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", 0);
    }

    /**
     * A null tag stores an empty set of chosen topics, and the unused set always holds one tag.
     */
    private static void choose(boolean all, String tag, String unused) {
        prefs().edit().putBoolean("preferences_all", all).putStringSet("tags", tag == null ? Collections.emptySet()
                : Collections.singleton(tag)).putStringSet("unusedTags", Collections.singleton(unused)).commit();
    }

    /**
     * With a tracking id set and analytics active, the tracker records the last event for the
     * later checks.
     */
    private static void tracking() {
        prefs().edit().putString("google-tracking-id", "UA-1").commit();
        EventsTracker.getTracker().activateAnalytics();
    }

    /**
     * Putting an app id into the manifest metadata and running init again makes the app set up
     * OneSignal.
     */
    private static void oneSignalApp() {
        Context c = BaseApplication.getContext();
        shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).applicationInfo.metaData
                .putString("onesignal_app_id", "app-1");
        NotificationManager.init(c);
    }

    /**
     * Reads activities started from the application context, which is where opens land when no
     * screen is listening.
     */
    private static Intent launched() {
        return shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
    }

    /**
     * A null string gives the open result a null payload.
     */
    private static void open(OneSignal.NotificationOpenedHandler h, String json) throws Exception {
        h.notificationOpened(new OSNotificationOpenResult(json == null ? null : new JSONObject(json)));
    }

    @Test
    public void pushbotsSetupAndTags() {
        assertTrue(Pushbots.isRegistered()); // the app started with an empty onesignal_app_id
        Context c = BaseApplication.getContext();
        // Init with no metadata at all also falls back to Pushbots.
        shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).applicationInfo.metaData = null;
        NotificationManager.init(c); // a manifest without meta-data: Pushbots too
        choose(false, "news", "sport");
        NotificationManager.toggleNotifications(true);
        // Notifications are enabled, and only the chosen topic becomes a tag.
        assertEquals("true [news]", pushbots());
        NotificationManager.toggleNotifications(false);
        assertEquals("false [news]", pushbots());
        // With every topic chosen, the single tag is "all".
        choose(true, "news", "sport");
        NotificationManager.toggleNotifications(true);
        assertEquals("true [all]", pushbots());
        choose(false, null, "sport"); // no topic: off
        NotificationManager.updateTags();
        assertEquals("false []", pushbots());
    }

    private static String pushbots() {
        return Pushbots.isNotificationsEnabled() + " " + Pushbots.getTags();
    }

    @Test
    public void oneSignalSetupAndTags() {
        oneSignalApp();
        assertTrue(OneSignal.isInitialized());
        // The default settings tag the device with "all".
        CommonFunctions.setOneSignalToDefaultNotificationSettings();
        assertEquals("all", OneSignal.getTags().get("all"));
        choose(false, "sport", "culture");
        NotificationManager.toggleNotifications(true);
        assertTrue(OneSignal.isSubscribed());
        NotificationManager.toggleNotifications(false);
        assertFalse(OneSignal.isSubscribed());
        choose(false, "culture", "sport");
        NotificationManager.updateTags();
        // updateTags replaces the tags: the chosen "culture" is set and the unused "sport" is
        // gone.
        assertEquals(Collections.singletonMap("culture", "culture"), OneSignal.getTags());
        choose(true, "culture", "sport");
        NotificationManager.updateTags();
        // Choosing every topic replaces the topic tags with "all".
        assertEquals(Collections.singletonMap("all", "all"), OneSignal.getTags());
    }

    @Test
    public void pushbotsOpenReachesHomeAndColdStart() throws Exception {
        SiteServer site = TestSupport.startSite(new File("stubs/site-data"));
        try {
            // setup resumes the home screen, which is what makes it a listener for opens.
            ActivityController<HomepageActivity> ctl = Robolectric.buildActivity(HomepageActivity.class).setup();
            Activity home = ctl.get();
            TestSupport.waitFor(() -> !TestSupport.shownPosts(home).isEmpty());
            tracking();
            Bundle b = new Bundle();
            b.putString("post_id", "10");
            // A numeric post_id opens the article with post 10, read from the database that the
            // launch filled.
            pushbotsOpen(b);
            assertStored(shadowOf(home).getNextStartedActivity());
            assertTrue(EventsTracker.getTracker().getLastEvent().contains("post_id=10"));
            // A broadcast without the bundle starts nothing, and the tracker logs null for both id
            // and url.
            pushbotsOpen(null);
            assertNull(shadowOf(home).getNextStartedActivity());
            assertTrue(EventsTracker.getTracker().getLastEvent().contains("post_id=null url=null"));
            Bundle u = new Bundle();
            u.putString("url", "http://localhost/a");
            u.putString("post_id", "x"); // not a number: the url opens
            // Because "x" does not parse as an id, the article opens by its url.
            pushbotsOpen(u);
            assertEquals("http://localhost/a", shadowOf(home).getNextStartedActivity().getStringExtra(ArticleActivity.EXTRA_URL));

            // After the home screen is paused, no listener is left, so the open launches the app.
            ctl.pause(); // none listens: the app is launched
            b.putString("url", "http://localhost/a");
            pushbotsOpen(b);
            Intent launch = launched();
            assertEquals(HomepageActivity.class.getName(), launch.getComponent().getClassName());
            // The cold-start launch carries the Pushbots cold-start extra instead of the url.
            assertNull(launch.getStringExtra(HomepageActivity.EXTRA_URL));
            assertTrue(launch.hasExtra(HomepageActivity.EXTRA_PUSHBOTS_OPENED_COLD_START));
            // Starting the app with that intent makes the home screen open post 10 itself.
            Activity cold = TestSupport.launch(launch);
            assertStored(shadowOf(cold).getNextStartedActivity());
            TestSupport.waitFor(() -> !TestSupport.shownPosts(cold).isEmpty());
        } finally {
            site.stop();
        }
    }

    private static void assertStored(Intent article) { // post 10, read from the database
        Post post = (Post) article.getSerializableExtra(ArticleActivity.EXTRA_POST);
        assertEquals("10 true", post.id + " " + (post.title != null));
    }

    /**
     * A null bundle still gets another extra, so the intent has extras but no Pushbots bundle. A
     * condition that is already true idles the main looper once, which delivers the broadcast.
     */
    private static void pushbotsOpen(Bundle b) throws Exception {
        Intent open = new Intent("com.pushbots.MSG_OPEN").putExtra("com.pushbots.MSG_OPEN", b);
        if (b == null) open.putExtra("other", 1);
        BaseApplication.getContext().sendBroadcast(open);
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void oneSignalOpens() throws Exception {
        oneSignalApp();
        tracking();
        List<String> got = new ArrayList<>();
        // The listener is called with the post id and the url of each open.
        NotificationManager.setNotificationOpenedListener((id, url) -> got.add(id + " " + url));
        OneSignal.NotificationOpenedHandler handler = OneSignal.getNotificationOpenedHandler();
        open(handler, "{\"post_id\":\"7\"}");
        open(handler, "{\"post_id\":8,\"url\":\"u\"}");
        open(handler, null);
        // The id "7" arrives as a string and still yields 7; a missing id or a null payload gives
        // 0 and a null url.
        assertEquals("[7 null, 8 u, 0 null]", got.toString());
        assertTrue(EventsTracker.getTracker().getLastEvent().contains("post_id=null url=null"));

        // Clearing the listeners partway through the test turns later opens into app launches.
        noListeners();
        open(handler, "{\"url\":\"http://localhost/b\"}");
        Intent launch = launched();
        // A url-only open launches the home screen with the url and the from-push flag.
        assertEquals("http://localhost/b", launch.getStringExtra(HomepageActivity.EXTRA_URL));
        assertTrue(launch.getBooleanExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, false));
        open(handler, "{\"post_id\":9,\"url\":\"u\"}");
        launch = launched();
        // When both an id and a url are present, the id wins and the url is left out.
        assertEquals(9, launch.getIntExtra(HomepageActivity.EXTRA_POST_ID, 0));
        assertFalse(launch.hasExtra(HomepageActivity.EXTRA_URL));
    }
}
