/*
 * Robolectric tests of ad placement through CommonFunctions. Each case writes ad settings into the
 * settings preferences, then has ads inserted either into a bare FrameLayout wrapped in an AdPlace
 * or into ArticleActivity's ad_top and ad_bottom slots. It then reads each slot back as a string:
 * its visibility, the second package segment and class of its first child, and every visible text.
 * The first test serves stub site data with 11 posts, walks from the home screen into an article
 * and checks the tracked click events. The other tests cover each platform, failed loads and
 * retries while offline, and the size helpers.
 */
package com.zalverel.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.formats.*;
import com.zalverel.TestSupport;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.android.thepause.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Post;
import com.zalverel.tools.CommonFunctions.AdMobNativeAd;
import com.zalverel.tools.ads.AdPlace;
import com.zalverel.utils.SettingsUtils;

import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubsite.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Holds the copied site data for the first test and is deleted after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = BaseApplication.getContext();

    /**
     * Advances the main looper's clock by the given seconds and runs every task due in that
     * window, so delayed ad loads and retries happen without real waiting.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // A slot as a person sees it: shown or hidden, the ad view's maker and class, the texts shown.
    private static String ad(ViewGroup slot) {
        // Lets ad callbacks posted within the next second run before the slot is inspected.
        idle(1);
        String s = slot.getVisibility() == View.VISIBLE ? "shown" : "hidden";
        if (slot.getChildCount() == 0) return s;
        Class<?> type = slot.getChildAt(0).getClass();
        // The second segment of the child's class name is its maker: com.facebook.ads.AdView gives
        // "facebook" and android.widget.RelativeLayout gives "widget".
        return s + " " + type.getName().split("\\.")[1] + " " + type.getSimpleName() + texts(slot);
    }

    private static String texts(View v) {
        // A hidden view hides its whole subtree, so an ad part that the code makes invisible adds
        // no text.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return "|" + ((TextView) v).getText();
        String s = "";
        // Walks the children depth-first in order and prefixes each TextView's text with "|".
        // Views that are neither TextView nor ViewGroup add nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private void settings(String platform, String nativeId, String type, String position) {
        // commit() writes synchronously, so the values are in place before the ad code reads them.
        SettingsUtils.getSettingsPreference(app).edit().putString("advertising_platform", platform).putString("android_phone_banner_unit_id", "b")
                .putString("android_native_ad_article_unit_id", nativeId).putString("android_native_ad_article_type", type)
                .putString("android_native_ad_article_position", position).commit();
    }

    // As the home screen calls it: a banner slot, no native ad.
    private String banner(String platform) {
        // Native ad id "n" with an empty type and position "both". Only the banner settings should
        // matter on this path.
        settings(platform, "n", "", "both");
        FrameLayout slot = new FrameLayout(app);
        slot.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        // A freshly set-up plain Activity hosts the ad, and BOTTOM is the position the click
        // events report.
        CommonFunctions.insertAd(Robolectric.buildActivity(Activity.class).setup().get(), app, new AdPlace(slot), EventsTracker.AdPosition.BOTTOM, false, () -> true);
        return ad(slot);
    }

    private ActivityController<ArticleActivity> article() {
        // The article screen is started with an empty Post as its extra, as the tests only look at
        // its ad slots.
        return Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra(ArticleActivity.EXTRA_POST, new Post())).setup();
    }

    private String article(String platform, String nativeId, String type, String position) {
        settings(platform, nativeId, type, position);
        ArticleActivity a = article().get();
        // Gives "top / bottom", each part built by ad().
        return ad(a.findViewById(R.id.ad_top)) + " / " + ad(a.findViewById(R.id.ad_bottom));
    }

    @Test
    public void homeBannerListAdsAndArticleNativeAdsThroughTheScreens() throws Exception {
        File dir = tmp.newFolder();
        for (File f : new File("stubs/site-data").listFiles()) Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        String posts = "[";
        // Builds posts 1 to 11 dated on consecutive days, so the newest date belongs to post 11.
        // Every post but the last is followed by a comma, and the last closes the array.
        for (int i = 1; i <= 11; i++) posts += "{\"post_id\":" + i + ",\"title\":\"P" + i + "\",\"content\":\"c\",\"permalink\":\"/p\",\"date\":\"2024-01-" + (10 + i)
                + " 09:00:00\",\"author\":{\"id\":1,\"name\":\"A\"},\"categories\":[],\"images\":[],\"videos\":[],\"comments-count\":0}" + (i < 11 ? "," : "]");
        Files.write(new File(dir, "posts.json").toPath(), posts.getBytes());
        File settings = new File(dir, "settings.json");
        // Merges the ad settings into the served settings.json: Facebook ads, a list ad after
        // every 4 posts, and native article ads in both slots.
        Files.write(settings.toPath(), new JSONObject(new String(Files.readAllBytes(settings.toPath()), "UTF-8")).put("advertising_platform", "facebook")
                .put("android_phone_banner_unit_id", "b").put("android_native_ad_unit_id", "l").put("android_native_ad_interval", 4).put("android_native_ad_article_unit_id", "n")
                .put("android_native_ad_article_position", "both").put("android_native_ad_article_type", "large").put("google-tracking-id", "UA-1").toString().getBytes("UTF-8"));
        SiteServer site = TestSupport.startSite(dir);
        try {
            Activity home = TestSupport.launch(null);
            // Waits until the home list shows all 11 posts before looking for ads.
            TestSupport.waitFor(() -> TestSupport.shownPosts(home).size() == 11);
            ViewGroup banner = home.findViewById(R.id.ad_banner);
            assertEquals("shown facebook AdView|Ad b", ad(banner));
            ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
            // Clicking the banner's inner view is reported with the BANNER format, the BOTTOM
            // position and the unit id.
            assertEquals("ad_clicked format=BANNER position=BOTTOM unit=b", EventsTracker.getTracker().getLastEvent());
            // Posts are shown newest first, by date.
            assertEquals("[P11, P10, P9, P8, P7, P6, P5, P4, P3, P2, P1]", TestSupport.shownPosts(home).toString());
            ViewGroup list = ((ViewGroup) home.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.list);
            String rows = "";
            // Marks a row "A" when its visible text holds the list ad's text, and "P" otherwise.
            for (int i = 0; i < list.getChildCount(); i++) rows += texts(list.getChildAt(i)).contains("Text of ad l") ? "A" : "P";
            // Gives 14 rows, 11 posts plus 3 ads, at rows 0, 5 and 10, with 4 posts between ads.
            assertEquals("APPPPAPPPPAPPP", rows);

            // Row 1 is the first post, P11. Clicking it starts the article, whose intent is taken
            // from the home activity's shadow below.
            list.getChildAt(1).performClick();
            ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            ViewGroup top = article.findViewById(R.id.ad_top);
            assertEquals("shown widget RelativeLayout|AdChoices|Ad n|Open ad n|Sponsored|Sponsored by n|Text of ad n", ad(top));
            // With position "both", the bottom slot shows the same ad as the top slot.
            assertEquals(ad(top), ad(article.findViewById(R.id.ad_bottom)));
            top.findViewById(R.id.btnAction).performClick();
            assertEquals("ad_clicked format=NATIVE position=TOP unit=n", EventsTracker.getTracker().getLastEvent());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            site.stop();
        }
    }

    @Test
    public void insertAdPutsEachPlatformsAdInTheSlot() {
        // The platform name picks the banner view class: "gdfp" a PublisherAdView, "admob" an
        // AdView.
        assertEquals("shown mopub MoPubView|Ad b", banner("mopub"));
        assertEquals("shown google PublisherAdView|Ad b", banner("gdfp"));
        assertEquals("shown google AdView|Ad b", banner("admob"));
        // Unknown or "NONE" platforms leave the slot visible but empty.
        for (String none : new String[]{"NONE", "null", "other"}) assertEquals("shown", banner(none));
        // Under "gdfp" both article slots get a PublisherAdView even with an empty type.
        assertEquals("shown google PublisherAdView|Ad n / shown google PublisherAdView|Ad n", article("gdfp", "n", "", "both"));
        // Position "top" hides the bottom slot. The small layout shows the headline once, while
        // the large one in the next case shows it twice.
        assertEquals("shown google NativeContentAdView|Ad|Ad n|Text of ad n|Open ad n / hidden", article("admob", "n", "small", "top"));
        assertEquals("hidden / shown google NativeContentAdView|Ad|Ad n|Ad n|Text of ad n|Open ad n", article("admob", "n", "large", "bottom"));
        assertEquals("shown widget RelativeLayout|AdChoices|Open ad n|Sponsored|Sponsored by n|Text of ad n / hidden", article("facebook", "n", "small", "top"));
        // An empty native unit id hides both slots, as does an empty position in the next case.
        assertEquals("hidden / hidden", article("admob", "", "small", "both"));
        assertEquals("hidden / hidden", article("facebook", "n", "small", ""));
    }

    @Test
    public void failedAdsHideTheirSlotAndFacebookRetriesThreeTimesWhileTheArticleIsThere() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be restored after each offline stretch.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the AdMob banner view is still added but the slot is hidden.
        assertEquals("hidden google AdView", banner("admob"));
        settings("facebook", "n", "small", "top");
        String shown = "";
        // Each value is the number of 30-second offline stretches before going online; -1 means
        // one stretch with the article finished at once.
        for (int failedRetries : new int[]{2, 3, -1}) {
            shadowOf(cm).setActiveNetworkInfo(null);
            ActivityController<ArticleActivity> a = article();
            if (failedRetries < 0) a.get().finish();
            for (int i = 0; i < Math.abs(failedRetries); i++) idle(30);
            shadowOf(cm).setActiveNetworkInfo(online);
            idle(30);
            // Keeps only the first word, "shown" or "hidden".
            shown += ad(a.get().findViewById(R.id.ad_top)).split(" ")[0] + " ";
        }
        // Two failed attempts still end shown once online, three leave the slot hidden, and a
        // finished article stays hidden.
        assertEquals("shown hidden hidden ", shown);
    }

    @Test
    public void adSizesTypesBannersAndInstallAds() {
        // "medium" gives a fixed 250 whatever the second argument is, an unknown type gives 0, and
        // "small" returns the passed height, here 77.
        assertEquals(250, CommonFunctions.getAdmobNativeHeight("medium", 0));
        assertEquals(0, CommonFunctions.getAdmobNativeHeight("other", 0));
        assertEquals(77, CommonFunctions.getAdmobNativeHeight("small", 77));
        assertEquals(NativeAdView.Type.HEIGHT_120, CommonFunctions.getFacebookNativeHeight("medium", 0));
        // For Facebook, "small" with 90 gives HEIGHT_300 and "medium" gives HEIGHT_120.
        assertEquals(NativeAdView.Type.HEIGHT_300, CommonFunctions.getFacebookNativeHeight("small", 90));
        // An unknown type falls back to SMALL.
        assertEquals(AdMobNativeAd.SMALL, AdMobNativeAd.getByType("other"));
        FrameLayout slot = new FrameLayout(app);
        CommonFunctions.loadBanner("mopub", "b", new AdPlace(slot), EventsTracker.AdPosition.BOTTOM);
        // loadBanner with mopub, called directly, leaves the slot shown with no child.
        assertEquals("shown", ad(slot));
        for (AdMobNativeAd type : AdMobNativeAd.values()) {
            NativeAppInstallAdView view = (NativeAppInstallAdView) LayoutInflater.from(app).inflate(type.getInstallLayoutId(), null);
            CommonFunctions.populateAdmobInstallAdView(new NativeAppInstallAd("n", null), view, type);
            // Every layout shows the icon label, headline, body and install button; only SMALL
            // omits the store and price.
            assertEquals("|Ad|Ad n|Text of ad n|" + (type == AdMobNativeAd.SMALL ? "" : "Store of ad n|Price of ad n|") + "Install ad n", texts(view));
        }
    }
}
