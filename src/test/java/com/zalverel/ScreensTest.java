/*
 * Robolectric tests that serve a stub site from a temporary folder and drive the app's screens
 * against it. They cover the category list and its progress broadcasts, and articles opening the
 * image gallery and the file picker. They also cover the gallery's buttons, taps, recreation and
 * sharing through downloads, full-screen custom views, and the ordering of the serial executor.
 * Each test gets a fresh site from serve, which stop shuts down afterwards. root holds the site's
 * base URL, so assertions can expect site-relative links resolved against it.
 */
package com.zalverel;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.*;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.zalverel.activity.*;
import com.zalverel.android.thepause.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.executor.SerialExecutor;
import com.zalverel.fragment.ListPostFragment;
import com.zalverel.object.Category;
import com.zalverel.object.Post;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.utils.*;
import com.zalverel.views.ZalverelChromeClient;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import stubsite.SiteServer;

import static android.view.View.*;
import static com.zalverel.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * JUnit deletes the folder after each test, so the served files never outlive it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SiteServer site;
    private String root;

    @Before
    public void serve() throws Exception {
        File dir = tmp.newFolder();
        // Name and content pairs. Post 1's images value closes one image object and opens a
        // second, and the post has no links. Post 2 has one image and links to a page, two
        // site-relative images and an absolute one.
        String[] files = {"categories.json", "[{'id':1,'name':'News','slug':'news'}]", "posts.json", "[" + post(1, "Bridge opens",
                "2024-05-01", "'/images/a.png'},{'url':'/images/b.png'", "") + "," + post(2, "Ferry returns", "2099-01-02", "'/f.png'",
                "<a href=\\\"/p\\\">p</a><a href=\\\"/images/a.png\\\"><a href=\\\"/images/b.png\\\"><a href=\\\"http://x/c.png\\\">") + "]",
                "pages.json", "[]", "urls.json", "[]", "users.json", "[]", "version", "1"};
        for (int i = 0; i < files.length; i += 2)
            Files.write(new File(dir, files[i]).toPath(), files[i + 1].replace('\'', '"').getBytes("UTF-8"));
        // The relative path resolves against the working directory, so the tests must run from the
        // module directory.
        Files.copy(new File("stubs/site-data/settings.json").toPath(), new File(dir, "settings.json").toPath());
        site = TestSupport.startSite(dir);
        root = "http://localhost:" + site.getPort();
    }

    @After
    public void stop() {
        site.stop();
    }

    /**
     * Builds one post with single quotes for later replacement. images is spliced raw into the
     * first url value, so it can close that object and open more, and links is appended to the
     * content after the title paragraph.
     */
    private static String post(int id, String title, String day, String images, String links) {
        return "{'post_id':" + id + ",'title':'" + title + "','content':'<p>" + title + "</p>" + links + "','excerpt':'About " + title
                + "','permalink':'/p','date':'" + day + " 10:00:00','author':{'id':1,'name':'Ann'},'categories':[{'slug':'news'}],"
                + "'images':[{'url':" + images + "}],'videos':[],'comments-count':0}";
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String count(Activity gallery) {
        return text(gallery.findViewById(R.id.image_count));
    }

    /**
     * Runs what is queued on the main looper, such as broadcast deliveries and posted runnables,
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the gallery fully with the given image URLs; galleryRootTapsRecreateAndUpArrow shows
     * that site-relative URLs end up resolved against root.
     */
    private static ActivityController<ImagePagerActivity> gallery(String... urls) {
        return Robolectric.buildActivity(ImagePagerActivity.class, new Intent(BaseApplication.getContext(), ImagePagerActivity.class)
                .putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGES, new ArrayList<>(asList(urls)))).setup();
    }

    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }

    @Test
    public void listShowsCategoryPostsAndOpensArticle() throws Exception {
        // Turns on the extended list view, the key that MySharedPreferences reads. commit is
        // synchronous, so the value is stored before the home screen starts.
        SettingsUtils.getSettingsPreference(BaseApplication.getContext()).edit().putBoolean("preferences_view", true).commit();
        FragmentActivity home = (FragmentActivity) TestSupport.launch(null);
        // Posts load asynchronously, so the test polls for both rows. The expected order puts post
        // 2 first.
        waitFor(() -> TestSupport.shownPosts(home).size() == 2);
        assertEquals(asList("Ferry returns", "Bridge opens"), TestSupport.shownPosts(home));
        ListPostFragment list = (ListPostFragment) home.getSupportFragmentManager().getFragments().get(0);
        // shown to its end, the list asks for page 2 (empty here) with download broadcasts of its own
        Field lastPage = ListPostFragment.class.getDeclaredField("lastPage");
        lastPage.setAccessible(true);
        // Reads the private field by reflection. Waiting for it means the page-2 request is done
        // before the progress checks below.
        waitFor(() -> lastPage.getBoolean(list));
        Category category = (Category) list.getArguments().getSerializable(ListPostFragment.SERIALIZATION);
        assertTrue(category.loaded);
        RecyclerView rows = list.getView().findViewById(R.id.list);
        // Row 0 is post 2, with its date in dd/MM/yy form and the site's excerpt, both shown in
        // the extended view.
        assertEquals("02/01/99", text(rows.getChildAt(0).findViewById(R.id.post_date)));
        assertEquals("About Ferry returns", text(rows.getChildAt(0).findViewById(R.id.post_excerpt)));

        View progress = list.getView().findViewById(R.id.progress);
        // A start broadcast for another slug leaves this list's progress hidden. Only its own slug
        // shows the progress, and the matching stop hides it again; idle delivers each broadcast
        // before its check.
        IntentUtils.sendDownloadingStartIntent(home, "other");
        idle();
        assertEquals(GONE, progress.getVisibility());
        IntentUtils.sendDownloadingStartIntent(home, category.getSlug());
        idle();
        assertEquals(VISIBLE, progress.getVisibility());
        IntentUtils.sendDownloadingStopIntent(home, category.getSlug());
        idle();
        assertEquals(GONE, progress.getVisibility());

        // Row 1 is post 1. Robolectric only records the started intent, so open builds the article
        // from it.
        rows.getChildAt(1).performClick();
        Activity article = open(shadowOf(home).getNextStartedActivity());
        assertEquals("Bridge opens", text(article.findViewById(R.id.article_title)));
        ShadowWebView web = shadowOf((WebView) article.findViewById(R.id.article_content));
        // The WebView gets post 1's content unchanged, since that post has no links.
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>Bridge opens</p>", web.getLastLoadDataWithBaseURL().data);
        assertTrue(web.getWebChromeClient() instanceof FullScreenChromeClient);
    }

    @Test
    public void serialExecutorRunsTasksOneAtATimeInOrder() throws Exception {
        // Four pool threads could run tasks at once, yet the serial wrapper must run them one at a
        // time in submission order.
        SerialExecutor serial = new SerialExecutor(Executors.newFixedThreadPool(4));
        // Vector, because tasks add to it from pool threads.
        List<Integer> order = new Vector<>();
        AtomicInteger running = new AtomicInteger();
        for (int i = 0; i < 20; i++) {
            final int n = i;
            serial.execute(() -> {
                // A task records n only if it was the only one running at its start and still
                // alone after its 2 ms sleep. An overlap at the start records -1, and an overlap
                // during the sleep records n+1, so the check below fails on either an overlap or a
                // reordering.
                int alone = running.incrementAndGet();
                LockSupport.parkNanos(2000000);
                order.add(alone == 1 ? n + running.decrementAndGet() : -1);
            });
        }
        waitFor(() -> order.size() == 20);
        for (int i = 0; i < 20; i++) assertEquals(i, (int) order.get(i));
    }

    @Test
    public void articleOpensGalleryAtTappedImageAndReturnsPick() throws Exception {
        // The empty slug and page 1 fetch from the site. The gallery checks below show that this
        // first post is post 2, the one with links.
        Post fresh = CommonFunctions.getPostsByCategory(BaseApplication.getContext(), "", 1, false).getPostList().get(0);
        // the content's image links, whether the post comes from the site or (featured image alone) from the database
        for (Post post : asList(fresh, CommonFunctions.getPostFromDB(BaseApplication.getContext(), 2))) {
            Activity article = open(new Intent().putExtra(ArticleActivity.EXTRA_POST, post));
            WebView view = article.findViewById(R.id.article_content);
            waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
            // Tapping b.png in the content opens the gallery with every image link of the content
            // in order, without the page link, at b.png's index 1.
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, root + "/images/b.png");
            Intent gallery = shadowOf(article).getNextStartedActivity();
            assertEquals(asList(root + "/images/a.png", root + "/images/b.png", "http://x/c.png"), gallery.getStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGES));
            assertEquals(1, gallery.getIntExtra(ImagePagerActivity.EXTRA_POSITION, -1));
            // A non-image link is handed to another app through ACTION_VIEW.
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/");
            assertEquals(Intent.ACTION_VIEW, shadowOf(article).getNextStartedActivity().getAction());

            // A one-element array, so the lambda can store the picked URIs.
            Uri[][] picked = new Uri[1][];
            // createIntent supplies the intent whose start is checked below; the other parameters
            // are minimal stubs.
            shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> picked[0] = uris, new WebChromeClient.FileChooserParams() {
                public int getMode() { return MODE_OPEN; }
                public String[] getAcceptTypes() { return new String[0]; }
                public boolean isCaptureEnabled() { return false; }
                public CharSequence getTitle() { return null; }
                public String getFilenameHint() { return null; }
                public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
            });
            ShadowActivity.IntentForResult chooser = shadowOf(article).getNextStartedActivityForResult();
            assertEquals(ZalverelChromeClient.FILE_CHOOSER_REQUEST, chooser.requestCode);
            Uri file = Uri.parse("content://media/1");
            // The activity must route the chooser result to the callback stored by the chrome
            // client, which gets the picked URI.
            shadowOf(article).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
            assertArrayEquals(new Uri[]{file}, picked[0]);
        }
    }

    @Test
    public void galleryButtonsCounterGridAndBack() {
        ImagePagerActivity g = gallery("/a.png", "/b.png", "/c.png").get();
        ImageButton back = g.findViewById(R.id.back_button), forward = g.findViewById(R.id.forward_button);
        assertEquals("1 of 3", count(g));
        assertFalse(back.isEnabled());
        // At either end, the button that can't be used is disabled and dimmed to alpha 64 of 255.
        assertEquals(64, back.getImageAlpha());
        forward.performClick();
        forward.performClick();
        assertEquals("3 of 3", count(g));
        assertFalse(forward.isEnabled());
        assertEquals(64, forward.getImageAlpha());
        back.performClick();
        assertEquals("2 of 3", count(g));

        // The gallery button shows the thumbnail grid, and picking thumbnail 0 jumps back to the
        // first image.
        g.findViewById(R.id.gallery_button).performClick();
        idle();
        assertEquals(VISIBLE, g.findViewById(R.id.gallery_layout).getVisibility());
        ((GridView) g.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        assertEquals("1 of 3", count(g));
        // With the grid reopened, the first back press closes only the grid and the second
        // finishes the activity.
        g.findViewById(R.id.gallery_button).performClick();
        g.onBackPressed();
        assertFalse(g.isFinishing());
        g.onBackPressed();
        assertTrue(g.isFinishing());
    }

    @Test
    public void galleryRootTapsRecreateAndUpArrow() throws Exception {
        ActivityController<ImagePagerActivity> c = gallery("/images/a.png", "http://x/b.png");
        ViewGroup pager = c.get().findViewById(R.id.pager);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page's view is tagged with its image request, whose private model field holds
            // the URL loaded. The pager holds its children in the order checked, and the
            // site-relative image comes back resolved against root.
            Object request = pager.getChildAt(i).getTag();
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            shown.add(model.get(request));
        }
        assertEquals(asList("http://x/b.png", root + "/images/a.png"), shown);

        // Each tap toggles the button bar, hiding it first and then showing it. Idling a second
        // passes the double-tap timeout, so the tap counts as a single tap before the check.
        for (int bars : new int[]{GONE, VISIBLE}) {
            long t = SystemClock.uptimeMillis();
            pager.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            pager.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            assertEquals(bars, c.get().findViewById(R.id.buttonBar).getVisibility());
        }

        // Recreation keeps the position moved to, so the new instance's counter reads 2 of 2.
        c.get().findViewById(R.id.forward_button).performClick();
        ImagePagerActivity g = c.recreate().get();
        assertEquals("2 of 2", count(g));
        g.findViewById(R.id.gallery_button).performClick();
        // The up arrow finishes the activity even while the grid is open.
        shadowOf(g).clickMenuItem(android.R.id.home);
        assertTrue(g.isFinishing());
    }

    @Test
    public void shareAsksPermissionDownloadsAndOpensChooser() {
        ImagePagerActivity g = gallery("/images/a.png", "http://x/b.png").get();
        g.findViewById(R.id.forward_button).performClick();
        View progress = g.findViewById(R.id.progress_image_pager);
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // As on a device, the public folders lie in external storage (where the FileProvider's root is).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Without the storage permission, share only asks for it and shows no progress.
        g.findViewById(R.id.share_button).performClick();
        assertEquals(GONE, progress.getVisibility());
        assertArrayEquals(write, shadowOf(g).getLastRequestedPermission().requestedPermissions);
        // Consumes the start recorded so far, so the checks at the end see only what later sharing
        // starts.
        shadowOf(g).getNextStartedActivity();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) g.getSystemService(Activity.DOWNLOAD_SERVICE));
        // A denied result starts no download.
        g.onRequestPermissionsResult(1, write, new int[]{-1});
        assertEquals(0, downloads.getRequestCount());
        shadowOf(g.getApplication()).grantPermissions(write);
        // Granting resumes the share of the current image, the absolute one. Going back and
        // sharing again downloads the site-relative image from root, so the sorted ids hold the
        // absolute URL first.
        g.onRequestPermissionsResult(1, write, new int[]{0});
        g.findViewById(R.id.back_button).performClick(); // a site-relative image is downloaded from the site
        g.findViewById(R.id.share_button).performClick();
        assertEquals(VISIBLE, progress.getVisibility());
        List<Long> ids = new ArrayList<>();
        Cursor all = ((DownloadManager) g.getSystemService(Activity.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        while (all.moveToNext()) ids.add(all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID)));
        Collections.sort(ids);
        assertEquals(asList(Uri.parse("http://x/b.png"), Uri.parse(root + "/images/a.png")),
                asList(shadowOf(downloads.getRequest(ids.get(0))).getUri(), shadowOf(downloads.getRequest(ids.get(1))).getUri()));
        // The first download fails and the second succeeds. Progress is hidden after each
        // completion broadcast, and only the success starts a chooser.
        for (int i = 0; i < 2; i++) {
            shadowOf(downloads.getRequest(ids.get(i))).setStatus(i == 0 ? DownloadManager.STATUS_FAILED : DownloadManager.STATUS_SUCCESSFUL);
            g.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, ids.get(i)));
            idle();
            assertEquals(GONE, progress.getVisibility());
        }
        Intent chooser = shadowOf(g).getNextStartedActivity();
        assertNull(shadowOf(g).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared file goes out through the app's FileProvider under its downloads path, named
        // after the image.
        assertEquals(Uri.parse("content://com.zalverel.android.thepause.fileprovider/downloads/a.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void urlPageFullScreenShowsRefusesSecondAndRestores() {
        // An article opened with a URL loads that page itself rather than post content.
        Activity a = open(new Intent().putExtra(ArticleActivity.EXTRA_URL, root));
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.article_content));
        assertEquals(root, web.getLastLoadedUrl());
        FullScreenChromeClient chrome = (FullScreenChromeClient) web.getWebChromeClient();
        // Counts shown events, hidden events, and the hide callbacks of the first and the second
        // custom view.
        int[] calls = new int[4];
        chrome.setFullScreenListener(new FullScreenChromeClient.FullScreenListener() {
            public void onFullScreenShown() { calls[0]++; }
            public void onFullScreenHidden() { calls[1]++; }
        });
        FrameLayout decor = (FrameLayout) a.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility(), children = decor.getChildCount();
        View video = new View(a);
        // Showing puts the view in a container added to the decor view, with a black background,
        // and hides the status and navigation bars.
        chrome.onShowCustomView(video, () -> calls[2]++);
        assertSame(decor, video.getParent().getParent());
        assertEquals(0xff000000, ((ColorDrawable) video.getBackground()).getColor());
        int hidden = SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
        // A second view while one is shown is refused: its callback runs at once, and no second
        // shown event fires.
        chrome.onShowCustomView(new View(a), () -> calls[3]++);
        assertArrayEquals(new int[]{1, 0, 0, 1}, calls);
        // Only the first hide counts. It runs the first view's callback and restores the decor's
        // children and UI flags, and the second hide changes nothing.
        chrome.onHideCustomView();
        chrome.onHideCustomView();
        assertArrayEquals(new int[]{1, 1, 1, 1}, calls);
        assertEquals(children, decor.getChildCount());
        assertEquals(flags, decor.getSystemUiVisibility());
    }
}
