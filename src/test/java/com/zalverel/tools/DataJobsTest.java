/*
 * Tests of CommonFunctions' data functions. serve() copies the stub site data into a temporary
 * folder, replaces the named files and starts a SiteServer on it. The tests download through the
 * site, then either stop it or drop the network with offline() to check what was stored in the
 * database and preferences. The site started last is stopped after each test.
 */
package com.zalverel.tools;

import static com.zalverel.tools.CommonFunctions.*;
import static org.junit.Assert.*;

import android.content.*;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.zalverel.TestSupport;
import com.zalverel.android.thepause.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.*;
import com.zalverel.utils.IntentUtils;
import com.zalverel.utils.SettingsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Function;

import stubsite.SiteServer;

/** The data jobs of CommonFunctions against the stand-in site (online) and the database (offline). */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = BaseApplication.getContext();
    private SiteServer site;
    private File dir;

    /**
     * Stops the site even when a test fails; site is null when a test never served.
     */
    @After public void stopSite() { if (site != null) site.stop(); }

    /** Serves a copy of the default site data with files (name, content, ...) replaced. */
    private void serve(String... files) throws Exception {
        dir = tmp.newFolder();
        for (File f : new File("stubs/site-data").listFiles()) Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        // The arguments come in name, content pairs; an odd count would read past the end of the
        // array.
        for (int i = 0; i < files.length; i += 2) write(files[i], files[i + 1]);
        site = TestSupport.startSite(dir);
    }

    private void write(String name, Object content) throws Exception {
        // Calls toString() so JSONArray and JSONObject values can be written as files.
        Files.write(new File(dir, name).toPath(), content.toString().getBytes("UTF-8"));
    }

    private String read(String name) throws Exception { return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8"); }

    private void offline() {
        // With no active network info, hasInternet reports false, as helpers() checks.
        Shadows.shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Applies f to each item and uses List.toString(), giving "[a, b]".
     */
    private static <T> String map(List<T> items, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T t : items) out.add(f.apply(t));
        return out.toString();
    }

    private static String ids(List<Post> posts) { return map(posts, p -> p.id); }

    @Test
    public void leftMenuIsDownloadedStoredAndReadOffline() throws Exception {
        // Before any download the database has no menu and returns null.
        assertNull(getAllForLeftMenuFromDB(ctx));
        serve("pages.json", "[{'id':5,'title':'About'},{'id':6,'title':''}]",
                "urls.json", "[{'url':'https://a.example/','title':'A'},{'url':'https://a.example/','title':'B'}]");
        CategoryPage online = getAllForLeftMenu(ctx).getCategoryPage();
        // Online, the menu starts with Home, whose slug is empty, as the stored slugs show.
        assertEquals("[Home, News, Culture, Sport]", map(online.getList_categories(), c -> c.name));
        // Favorites and Contact come before the served pages, and the page with an empty title is
        // still listed.
        assertEquals("[Favorites, Contact, About, ]", map(online.getList_pages(), p -> p.title));
        offline();
        CategoryPage stored = getAllForLeftMenu(ctx).getCategoryPage();
        assertEquals("[, news, culture, sport]", map(stored.getList_categories(), c -> c.slug));
        // The stored menu drops the empty-title page.
        assertEquals("[Favorites, Contact, About]", map(stored.getList_pages(), p -> p.title));
        // A stored page's URL ends with its id, 5 here.
        assertTrue(stored.getList_pages().get(2).url.endsWith("/zalverel-api/pages/5"));
        // The two entries with the same URL are stored once.
        assertEquals("[https://a.example/]", map(stored.getList_urls(), u -> u.url));
    }

    @Test
    public void postsOfACategoryAreDownloadedStoredAndReadBack() throws Exception {
        serve();
        // no videos: parsing stops there and leaves the post without categories
        write("posts.json", new JSONArray(read("posts.json")).put(new JSONObject("{'post_id':99,'title':'Old','content':'',"
                + "'author':{},'permalink':'/p','comments-count':0,'date':'2024-01-01 00:00:00','categories':[{'slug':'sport'}],'images':[]}")));
        // The settings sync and menu come first; the offline part below depends on when settings
        // were last synced.
        getSettings(ctx);
        getAllForLeftMenu(ctx);
        // Page 1 of news holds 15 posts; 20, 15, 10, 5 and 1 are missing from it.
        assertEquals("[19, 18, 17, 16, 14, 13, 12, 11, 9, 8, 7, 6, 4, 3, 2]",
                ids(getPostsByCategory(ctx, "news", 1, false).getPostList()));
        assertEquals(15, getNoPostsByCategory(ctx, "news", 1, false));
        // Index 6 is post 99, whose only category is sport.
        assertEquals("sport", getPostsByCategory(ctx, "sport", 1, false).getPostList().get(6).list_categories.get(0).getSlug());
        assertEquals("[20, 15, 14, 10, 7, 5, 99]", ids(getPostByCategoryFromDb(ctx, "sport")));
        // An empty slug takes every category; page 2 holds the rest of the 20 posts plus 99,
        // whatever the last flag is.
        assertEquals("[5, 4, 3, 2, 1, 99]", ids(getPostsByCategory(ctx, "", 2, false).getPostList()));
        assertEquals("[5, 4, 3, 2, 1, 99]", ids(getPostsByCategory(ctx, "", 2, true).getPostList()));

        // The site is down but the network still reports as online.
        site.stop();
        // a full page stored since the last settings sync is read from the database; a short one is downloaded and fails
        DownloadedPosts news = getPostsByCategory(ctx, "news", 1, false);
        assertEquals(15 + " false", news.getPostList().size() + " " + news.isFailed());
        // The sport page holds 7 posts, fewer than a full page, so it is downloaded again and
        // fails.
        assertTrue(getPostsByCategory(ctx, "sport", 1, false).isFailed());
        List<Intent> sent = Shadows.shadowOf((android.app.Application) ctx).getBroadcastIntents();
        // After the failure the last broadcast is DOWNLOADING_STOP and the downloading flag is
        // back to false.
        assertEquals(IntentUtils.ACTION_DOWNLOADING_STOP + " false", sent.get(sent.size() - 1).getAction() + " " + downloading);
        offline();
        // culture was never downloaded: its posts are linked by their own categories
        assertEquals("[18, 12, 8, 6, 3]", ids(getPostsByCategory(ctx, "culture", 1, false).getPostList()));
        clearPostsFromDb(ctx);
        // After clearing, the count over all categories with a null page is 0.
        assertEquals(0, getNoPostsByCategory(ctx, "", null, false));
    }

    @Test
    public void contentIsFetchedCachedAndReadOffline() throws Exception {
        serve();
        // Index 2 is the first served page, after Favorites and Contact.
        Page about = getAllForLeftMenu(ctx).getCategoryPage().getList_pages().get(2);
        Post post = getPostsBySearch(ctx, "bakery", 1).get(0);
        String html = getPostContent(ctx, post);
        assertTrue(html.contains("family bakery"));
        assertTrue(getPageContent(ctx, about, about.url).contains("<h1>About us</h1>"));
        Post unknown = new Post();
        // A Post that carries a page's id has no post content.
        unknown.id = about.id;
        assertNull(getPostContent(ctx, unknown));
        offline();
        // Polls until both the post and the page can be read offline.
        TestSupport.waitFor(() -> getPostContent(ctx, post) != null && getPageContent(ctx, about, null) != null);
        assertEquals(html, getPostContent(ctx, post));
        assertNull(getPostContent(ctx, unknown));
    }

    @Test
    public void searchFindsAllWordsPageByPageAndStores() throws Exception {
        serve();
        // The search ignores case and needs every word.
        assertEquals("[1]", ids(getPostsBySearch(ctx, "FREIGHT council", 1)));
        // Page 2 of "the" returns 4, 3, 2, 1, and the results are stored, as getPostFromDB(4)
        // shows.
        assertEquals("[4, 3, 2, 1]", ids(getPostsBySearch(ctx, "the", 2)));
        assertNotNull(getPostFromDB(ctx, 4));
        offline();
        // Offline, the search returns null rather than stored results.
        assertNull(getPostsBySearch(ctx, "the", 1));
    }

    @Test
    public void favouritesToggleAndSurviveClearing() throws Exception {
        serve();
        List<Post> city = getPostsBySearch(ctx, "city", 1);
        clearPostsFromDb(ctx);
        addFavoritePost(ctx, city.get(0), false);
        addFavoritePost(ctx, city.get(1), false);
        // Adding the second post again with true takes it off the favourites, leaving only post 3,
        // city's first result.
        addFavoritePost(ctx, city.get(1), true);
        List<PostListItem> favs = getFavorites(ctx);
        assertEquals("[3]", map(favs, i -> i.getPost().id));
        assertTrue(favs.get(0).getPost().is_favorite);
        storePostInDb(ctx, getPostsBySearch(ctx, "the", 1), null);
        clearPostsExceptFavorites(ctx);
        // Clearing keeps the favourite, so the stored list across all categories is just 3.
        assertEquals("[3]", ids(getPostByCategoryFromDb(ctx, "")));
    }

    @Test
    public void loginStoresTheProfileOnlyWhenTheSiteAccepts() throws Exception {
        serve();
        SharedPreferences prefs = SettingsUtils.getSettingsPreference(ctx);
        assertFalse(subscriptionLogin("reader", "wrong"));
        // A rejected login stores no username.
        assertFalse(prefs.contains("subscription_username"));
        assertTrue(subscriptionLogin("reader", "secret"));
        assertEquals("reader", prefs.getString("subscription_username", null));
        subscriptionLogout();
        assertFalse(prefs.contains("subscription_username"));
        site.stop();
        // With the site down, the login fails.
        assertFalse(subscriptionLogin("reader", "secret"));
    }

    @Test
    public void settingsSyncSaysWhetherACountedValueChanged() throws Exception {
        serve();
        // The same subscription flag is given as a boolean, an int and a string.
        JSONObject s = new JSONObject(read("settings.json")).put("welcome_screen_url", "https://w.example/")
                .put("android_native_ad_app_subscription_show", true).put("android_phone_banner_app_subscription_show", 1)
                .put("android_interstitial_app_subscription_show", "1");
        site.stop();
        assertFalse(getSettings(ctx) || areSettingsLoaded()); // a failed sync stores nothing
        site = TestSupport.startSite(dir);
        write("settings.json", s);
        // The first sync with new values returns true, and an identical second sync returns false.
        assertTrue(getSettings(ctx));
        assertFalse(getSettings(ctx));
        assertTrue(areSettingsLoaded());
        assertEquals("https://w.example/", getWelcomeScreenUrl());
        assertEquals(Arrays.asList(true, false, true, false, true), Arrays.asList(isShowNativeAdsInList(), isShowNativeAdsInArticle(),
                isShowNotTabletBannerAdsInArticle(), isShowTabletBannerAdsInArticle(), isShowInterstitialAds()));
        write("settings.json", s.put("copyright_string", "(c) other"));
        assertFalse(getSettings(ctx));
        write("settings.json", s.put("android_native_ad_interval", 4));
        assertTrue(getSettings(ctx));

        assertTrue(shouldUpdatePostList());
        saveLastPostListUpdateTime();
        assertFalse(shouldUpdatePostList());

        SharedPreferences prefs = ctx.getSharedPreferences("check", Context.MODE_PRIVATE);
        for (Object[] c : new Object[][]{{CONFIG_TYPE_BOOL, true, false}, {CONFIG_TYPE_INT, 3, 4}, {CONFIG_TYPE_STRING, "a", "b"}}) {
            String type = (String) c[0];
            // With no stored value the first put counts as a change, the same value does not, and
            // a new value does and is stored. Each type uses its own name as the key.
            assertTrue(checkDifferenceAndPut(prefs, type, type, c[1]));
            assertFalse(checkDifferenceAndPut(prefs, type, type, c[1]));
            assertTrue(checkDifferenceAndPut(prefs, type, type, c[2]));
            assertEquals(c[2], prefs.getAll().get(type));
        }
    }

    @Test
    public void categoryFilter() {
        List<Category> all = new ArrayList<>();
        for (String slug : new String[]{"news", "culture", "sport"}) {
            all.add(new Category(slug, slug, null, "menu"));
            all.get(all.size() - 1).id = all.size();
        }
        Category culture = all.get(1);
        assertFalse(isCategoryFilterSet(ctx));
        assertEquals(Collections.singleton("all"), categoryIdsInFilter(ctx, all));
        assertTrue(isCategoryInFilter(ctx, culture));
        // Overrides the category_filter string; entries may be ids or slugs separated by commas
        // and spaces.
        Context filtered = withFilter("1, sport");
        assertTrue(isCategoryFilterSet(filtered));
        // Without a category list the raw ids are returned as given.
        assertTrue(categoryIdsInFilter(filtered, null).contains("1"));
        // Slug "sport" is turned into its id, 3; culture, id 2, is left out.
        assertEquals(new HashSet<>(Arrays.asList("1", "3")), categoryIdsInFilter(filtered, all));
        assertFalse(isCategoryInFilter(filtered, culture));
        // A filter of "all" counts as unset, as the default does.
        assertFalse(isCategoryFilterSet(withFilter("all")));
    }

    private Context withFilter(String filter) {
        Resources r = ctx.getResources();
        Resources res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override public String getString(int id) { return id == R.string.category_filter ? filter : super.getString(id); }
        };
        // Only getResources is replaced, so all other calls go to the real context.
        return new ContextWrapper(ctx) { @Override public Resources getResources() { return res; } };
    }

    /**
     * Only the final call may throw IllegalArgumentException; an earlier failed assertion throws
     * AssertionError, so the test still fails.
     */
    @Test(expected = IllegalArgumentException.class)
    public void helpers() {
        assertEquals(123, getID("post-123"));
        // Suffix checks ignore case and a query string, but need the suffix at the end of the
        // path: "c.gif.html" does not match.
        assertTrue(hasImageSuffix("a/B.JPG") && hasImageSuffix("b.png?w=2"));
        assertFalse(hasImageSuffix("c.gif.html") || hasImageSuffix("d?f=e.jpeg.pdf"));
        assertTrue(hasPdfSuffix("doc.PDF") && !hasPdfSuffix("doc.pdf.html"));
        // readStream drops the line break from the stream.
        assertEquals("{\"a\":1}", readStream(new ByteArrayInputStream("{\"a\":\n1}".getBytes())));
        assertTrue(hasInternet(ctx));
        offline();
        assertFalse(hasInternet(ctx));
        assertEquals(HomePageType.URL, HomePageType.identifierToHomepageType(2));
        // Identifier 2 maps to URL, and 3 has no mapping.
        HomePageType.identifierToHomepageType(3); // unknown: throws
    }
}
