package com.zalverel.activity;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;

import com.zalverel.TestSupport;
import com.zalverel.application.BaseApplication;
import com.zalverel.fragment.ListPostFragment;
import com.zalverel.interfaces.HomePageFirstLoad;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.utils.SettingsUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stubsite.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * A fresh temporary folder per test keeps one test's posts.json from reaching another; JUnit
     * deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * With no open options, Files.write creates or truncates the file, so calling it again on
     * posts.json replaces the site's posts in place.
     */
    private void write(File dir, String name, String json) throws Exception {
        Files.write(new File(dir, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Title and slug are spliced in unescaped, so they must not contain quotes. The title also
     * fills the content paragraph, and images, videos and the excerpt are always empty.
     */
    private String post(int id, String title, String slug, String date) {
        return "{\"post_id\":" + id + ",\"title\":\"" + title + "\",\"content\":\"<p>" + title + "</p>\",\"excerpt\":\"\","
                + "\"permalink\":\"/p/" + id + "\",\"date\":\"" + date + "\",\"author\":{\"id\":1,\"name\":\"Ann\"},"
                + "\"categories\":[{\"slug\":\"" + slug + "\"}],\"images\":[],\"videos\":[],\"comments-count\":0,\"post_type\":\"post\"}";
    }

    /**
     * Only the posts vary between tests. The categories are Garden (id 7) and Kitchen (id 8), and
     * the version "2.0" is what the first test expects copied into the plugin_version setting.
     */
    private File site(String posts) throws Exception {
        File data = folder.newFolder();
        write(data, "categories.json", "[{\"id\":7,\"name\":\"Garden\",\"slug\":\"garden\"},{\"id\":8,\"name\":\"Kitchen\",\"slug\":\"kitchen\"}]");
        write(data, "pages.json", "[]");
        write(data, "urls.json", "[]");
        write(data, "users.json", "[]");
        write(data, "version", "2.0");
        write(data, "settings.json", "{\"advertising_platform\":\"NONE\"}");
        write(data, "posts.json", posts);
        return data;
    }

    /** Posts "P1" to "P<last>" but skip, newest last. */
    private String posts(int last, int skip) {
        // The first kept id opens the array with "[" and later ones add ",". For example, posts(3,
        // 2) gives P1 and P3 dated 2024-05-01 and 2024-05-03, and a skip of 0 keeps every id
        // because ids start at 1.
        StringBuilder json = new StringBuilder();
        for (int id = 1; id <= last; id++)
            if (id != skip) json.append(json.length() == 0 ? "[" : ",").append(post(id, "P" + id, "garden", String.format("2024-05-%02d 10:00:00", id)));
        return json + "]";
    }

    @Test
    public void startShowsTheSiteCategoriesAsTabsAndTheFirstTabsPosts() throws Exception {
        // The two posts are in different categories, and "Bread at home" has the later date.
        SiteServer site = TestSupport.startSite(site("[" + post(1, "Roses in May", "garden", "2024-05-01 10:00:00") + ","
                + post(2, "Bread at home", "kitchen", "2024-05-02 10:00:00") + "]"));
        try {
            final Activity home = TestSupport.launch(null);
            assertTrue(home instanceof HomepageActivity);
            // The first tab shows posts from every category, newest first, so the Kitchen post
            // comes before the Garden post.
            TestSupport.waitFor(() -> TestSupport.shownPosts(home).size() == 2);
            // "Home" comes before the site's categories, which keep the order of categories.json.
            assertEquals(Arrays.asList("Home", "Garden", "Kitchen"), TestSupport.tabTitles(home));
            assertEquals(Arrays.asList("Bread at home", "Roses in May"), TestSupport.shownPosts(home));
            assertEquals("2.0", SettingsUtils.getSettingsPreference(home).getString("plugin_version", ""));
        } finally {
            site.stop();
        }
    }

    /**
     * Relies on the layout height of 4000 that shownPosts uses, so the last row of the first page
     * becomes visible.
     */
    @Test
    public void scrolledToItsEndAListAppendsTheNextPage() throws Exception {
        SiteServer site = TestSupport.startSite(site(posts(20, 0)));
        try {
            final Activity home = TestSupport.launch(null);
            // laid out tall enough to show its last row, the first page of 15 is followed by the second
            TestSupport.waitFor(() -> TestSupport.shownPosts(home).size() == 20);
            // The dates make P20 the newest. The first page holds the 15 posts P20 down to P6 at
            // indexes 0 to 14, and the appended second page holds P5 to P1 at indexes 15 to 19.
            assertEquals(Arrays.asList("P20", "P6", "P5", "P1"), Arrays.asList(TestSupport.shownPosts(home).get(0),
                    TestSupport.shownPosts(home).get(14), TestSupport.shownPosts(home).get(15), TestSupport.shownPosts(home).get(19)));
        } finally {
            site.stop();
        }
    }

    @Test
    public void aStartOverTenMinutesAfterTheLastUpdateDownloadsAnewAndKeepsFavourites() throws Exception {
        File data = site(posts(16, 0));
        SiteServer site = TestSupport.startSite(data);
        try {
            final Activity first = TestSupport.launch(null);
            TestSupport.waitFor(() -> !TestSupport.shownPosts(first).isEmpty());
            // Post 16 is read from the local database that the first launch filled, and it is kept
            // as a favourite.
            CommonFunctions.addFavoritePost(first, CommonFunctions.getPostFromDB(first, 16), false);
            // The site now serves P1 to P17 without P16, so a re-download makes P17 the newest and
            // no longer contains P16.
            write(data, "posts.json", posts(17, 16));
            // At 9 minutes the stored list is reused and P16 still leads; at 11 minutes the app
            // downloads again and P17 leads.
            for (long minutesAgo : new long[]{9, 11}) {
                // Backdating the last update by minutesAgo times 60000 ms stands in for waiting;
                // for example, 11 minutes is 660000 ms.
                SettingsUtils.getSettingsPreference(first).edit()
                        .putLong("last_post_list_update_time", System.currentTimeMillis() - minutesAgo * 60000).commit();
                final Activity home = TestSupport.launch(null);
                TestSupport.waitFor(() -> !TestSupport.shownPosts(home).isEmpty());
                assertEquals(minutesAgo < 10 ? "P16" : "P17", TestSupport.shownPosts(home).get(0));
            }
            // The favourite is still readable after the re-download even though the site dropped
            // P16.
            assertEquals("P16", CommonFunctions.getPostFromDB(first, 16).title);
        } finally {
            site.stop();
        }
    }

    /**
     * Stands in for the activity's first-load flag, which starts true until the adapter changes
     * it.
     */
    private static class FirstLoad implements HomePageFirstLoad {
        boolean value = true;

        public boolean getFirstLoad() {
            return value;
        }

        public void setFirstLoad(boolean firstLoad) {
            value = firstLoad;
        }
    }

    /**
     * "All" has an empty slug, and "News" has slug "news" and id 3.
     */
    private CategoryPage menu() {
        CategoryPage page = new CategoryPage();
        page.getList_categories().add(new Category("All", "", null, Category.CATEGORY_FIELDS.LIST_TYPE_MENU));
        Category news = new Category("News", "news", null, Category.CATEGORY_FIELDS.LIST_TYPE_MENU);
        news.id = 3;
        page.getList_categories().add(news);
        return page;
    }

    /**
     * The activity is taken through setup so that its fragment manager can hold the adapter's
     * fragments.
     */
    private MyFragmentPagerAdapter adapter(CategoryPage page, boolean reverse) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        return new MyFragmentPagerAdapter(activity.getSupportFragmentManager(), page, reverse, new FirstLoad());
    }

    @Test
    public void pagerTitlesOrderAndSlugs() {
        // The empty-slug item is titled "Home", not "All".
        MyFragmentPagerAdapter straight = adapter(menu(), false);
        assertEquals("Home", straight.getPageTitle(0).toString());
        assertEquals("News", straight.getPageTitle(1).toString());
        assertEquals(1, straight.getPositionBySlug("news"));
        // An unknown slug and a null slug both give -1.
        assertEquals(-1, straight.getPositionBySlug("sport"));
        assertEquals(-1, straight.getPositionBySlug(null));

        // Reversing the menu puts News first and the empty-slug item at position 1.
        MyFragmentPagerAdapter reversed = adapter(menu(), true);
        assertEquals("News", reversed.getPageTitle(0).toString());
        assertEquals(1, reversed.getPositionBySlug(""));
        // A null page gives an adapter with zero pages.
        assertEquals(0, adapter(null, false).getCount());
    }

    @Test
    public void firstLoadReachesOnlyTheFirstFragment() {
        MyFragmentPagerAdapter adapter = adapter(menu(), false);
        ListPostFragment first = (ListPostFragment) adapter.getItem(0);
        ListPostFragment second = (ListPostFragment) adapter.getItem(1);
        // Only the fragment at position 0 gets FIRST_LOAD true.
        assertEquals(Boolean.TRUE, first.getArguments().getSerializable(ListPostFragment.FIRST_LOAD));
        assertEquals(Boolean.FALSE, second.getArguments().getSerializable(ListPostFragment.FIRST_LOAD));
    }

    @Test
    public void unloadedOrChangedViewPagesAreRebuilt() {
        MyFragmentPagerAdapter adapter = adapter(menu(), false);
        ListPostFragment fragment = (ListPostFragment) adapter.getItem(1);
        Category category = (Category) fragment.getArguments().getSerializable(ListPostFragment.SERIALIZATION);
        // Turns on the extended-view setting after the fragment already holds its category.
        SettingsUtils.getSettingsPreference(BaseApplication.getContext()).edit().putBoolean("preferences_view", true).commit();

        // A category not yet loaded is rebuilt, and the check copies the current setting into
        // extended_view.
        assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(fragment));
        assertTrue(category.extended_view);

        // Once the category is loaded and its view matches the setting, the page is kept.
        category.loaded = true;
        assertEquals(PagerAdapter.POSITION_UNCHANGED, adapter.getItemPosition(fragment));

        // Changing the setting rebuilds even a loaded page and sets extended_view back to false.
        SettingsUtils.getSettingsPreference(BaseApplication.getContext()).edit().putBoolean("preferences_view", false).commit();
        assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(fragment));
        assertFalse(category.extended_view);
    }
}
