/*
 * Static helpers that join the app's screens to its network API, its local SQLite tables and its
 * settings, and that load ads. Menus and post lists are fetched from the API when a connection is
 * up and written to the tables; when offline they are read back from those tables. Post and page
 * bodies are written to a cache table on a background thread. getSettings downloads a JSON config,
 * copies each field into the "ZalverelPreferences" store through checkDifferenceAndPut, and
 * reports whether anything changed; the ad and feature getters read keys of the same names.
 * insertAd picks an ad network from the stored "advertising_platform" value and loads a banner or
 * native ad into an AdPlace, which is told the outcome through loadFinished.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.android.thepause.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.interfaces.IsAddedInteface;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.DownloadedCategoryPage;
import com.zalverel.object.DownloadedPosts;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.object.PostCategory;
import com.zalverel.object.PostListItem;
import com.zalverel.object.URL;
import com.zalverel.sqlite.CacheTable;
import com.zalverel.sqlite.CategoriesTable;
import com.zalverel.sqlite.FavoritesTable;
import com.zalverel.sqlite.PagesTable;
import com.zalverel.sqlite.PostsCategoriesTable;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.sqlite.UrlsTable;
import com.zalverel.tools.ads.AdPlace;
import com.zalverel.tools.ads.native_ads_list.facebook.NativeFacebookAdViewHolder;
import com.zalverel.utils.CacheUtils;
import com.zalverel.utils.IntentUtils;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.onesignal.OneSignal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonFunctions {
    /**
     * Log tag used by the Facebook native-ad retry path.
     */
    private static final String TAG = CommonFunctions.class.getSimpleName();

    /**
     * Type tags for checkDifferenceAndPut, which uses them to choose the typed getter and putter.
     * Any other string writes nothing, yet that call still returns true.
     */
    public static final String CONFIG_TYPE_BOOL = "bool";
    public static final String CONFIG_TYPE_INT = "int";
    public static final String CONFIG_TYPE_STRING = "string";
    private static final String PDF_SUFFIX = ".pdf";
    /**
     * Retry cap for Facebook native ads. currentRetries starts at 0, and a failure reschedules
     * only while the incremented count is at most 3. Failures at counts 0, 1 and 2 each schedule a
     * retry, so there are at most four attempts in all.
     */
    private static int MAX_RETRIES_FOR_FACEBOOK = 3;
    /**
     * Delay in milliseconds passed to Handler.postDelayed before each Facebook retry, that is
     * 30,000 ms.
     */
    private static long DELAY_BETWEEN_RETRIES_FOR_FACEBOOK = 1000 * 30; //30 seconds
    /**
     * Set to true on entry to downloadPostsAndSaveToDb and reset in its finally block. It is
     * public and static, so any caller can poll it while a download runs.
     */
    public static boolean downloading = false;

    /**
     * Returns true only when there is an active network and its state is exactly CONNECTED.
     * CONNECTING, DISCONNECTED or no active network all give false. It needs a non-null context
     * that can provide the connectivity service.
     */
    public static boolean hasInternet(Context context)
    {
        ConnectivityManager conMgr = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // compareTo returning 0 on an enum means it is the same constant, so this is an equality
        // test against CONNECTED.
        if (netInfo != null && netInfo.getState().compareTo(NetworkInfo.State.CONNECTED) == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Replaces the pages, categories and urls tables with the contents of catPage. Each table is
     * opened, cleared, filled and closed in turn. A null catPage leaves all three tables
     * untouched; an empty list leaves its table empty.
     */
    public static void storeCatPageInDb( CategoryPage catPage, Context context)
    {
        if(catPage != null)
        {
            PagesTable pagesTable;
            CategoriesTable categoriesTable;
            UrlsTable urls;

            pagesTable = new PagesTable(context);
            categoriesTable = new CategoriesTable(context);
            urls = new UrlsTable(context);

            Iterator<Page> iter = catPage.getList_pages().iterator();

            Page p;

            pagesTable.open();
            // The table is cleared before inserting, so afterwards it mirrors only this list and
            // stale menu pages disappear.
            pagesTable.clearTable();
            while(iter.hasNext())
            {
                p = iter.next();
                // Pages whose title is null or empty are skipped and never stored.
                if(p.getTitle() != null && !p.getTitle().equals(""))
                    pagesTable.insertItem(p);
            }
            pagesTable.close();

            Iterator<Category> iterC = catPage.getList_categories().iterator();

            Category c;

            categoriesTable.open();
            categoriesTable.clearTable();
            while(iterC.hasNext())
            {
                c = iterC.next();
                categoriesTable.insertItem(c);
            }
            categoriesTable.close();

            Iterator<URL> iterU = catPage.getList_urls().iterator();

            URL u;

            urls.open();
            urls.clearTable();
            while(iterU.hasNext())
            {
                u = iterU.next();
                // The table was just cleared, so hasUrl only catches duplicates within this same
                // list. If two entries share a url, the first one's title is kept and the second
                // is dropped.
                if(!urls.hasUrl(u.url)) {
                    urls.insertUrl(u.url, u.title);
                }
            }
            urls.close();
        }
    }

    /**
     * Writes each post through insertPostWithCheck, tagged with category_slug. A null list does
     * nothing. The search and favorites paths pass a null slug.
     */
    public static void storePostInDb( Context context, List<Post> postList, String category_slug)
    {
        if(postList != null)
        {
            PostsTable pt = new PostsTable(context);

            pt.open();
            for(Post p : postList)
            {
                pt.insertPostWithCheck(p, category_slug);
            }
            pt.close();
        }
    }

    /**
     * Empties the posts table completely, favorites included; clearPostsExceptFavorites keeps the
     * favorite rows instead.
     */
    public static void clearPostsFromDb( Context context)
    {
        PostsTable pt = new PostsTable(context);
        pt.open();
        pt.clearTable();
        pt.close();
    }

    /**
     * Runs the insert on a new thread for each call, so the caller is not blocked by the database.
     * Any exception is logged and swallowed, and the caller is never told whether the row was
     * written. getPageContent passes typeId 1 with a page id, and getPostContent passes typeId 2
     * with a post id.
     */
    public static void storeCacheInDb(final Context context, final int typeId, final int id, final String content)
    {
        Thread storeThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    CacheTable cache = new CacheTable(context);

                    cache.open();
                    cache.insertItemWithCheck(typeId, id, content);
                    cache.close();
                }
                catch(Exception e)
                {
                    Log.e("cache", "Exception in CommonFunctions.storeCacheInDb");
                }

            }
        };
        storeThread.start();
    }

    /**
     * Builds the fixed menu entries first: a home category for Config.ALL_POSTS, favorites and
     * contact pages, a settings page when R.bool.show_settings is set, and a logout page when
     * subscriptions are enabled. The API call then receives this partly filled CategoryPage and
     * returns the downloaded result. An IOException propagates to the caller before the cache
     * timer is refreshed.
     */
    public static DownloadedCategoryPage getAllForLeftMenuViaHttp(Context context) throws IOException
    {
        CategoryPage catPage = new CategoryPage();
        DownloadedCategoryPage catPageDl = new DownloadedCategoryPage(catPage);

        String aHome = context.getResources().getString(R.string.action_home);
        String aFavs = context.getResources().getString(R.string.page_title_favorites);
        String aContact = context.getResources().getString(R.string.menu_email);
        String aSettings = context.getResources().getString(R.string.action_settings);
        String aLogout = context.getResources().getString(R.string.action_logout);

        catPage.getList_categories().add(new Category(aHome, Config.ALL_POSTS, null, Category.CATEGORY_FIELDS.LIST_TYPE_MENU));
        catPage.getList_pages().add(new Page(2130706432, aFavs, Page.POST_FIELDS.LIST_TYPE_MENU));
        catPage.getList_pages().add(new Page(2130706433, aContact, Page.POST_FIELDS.LIST_TYPE_MENU));
        if(BaseApplication.getContext().getResources().getBoolean(R.bool.show_settings))
        {
            catPage.getList_pages().add(new Page(2130706434, aSettings, Page.POST_FIELDS.LIST_TYPE_MENU));
        }
        if(getSubscriptionsEnable())
        {
            catPage.getList_pages().add(new Page(2130706435, aLogout, Page.POST_FIELDS.LIST_TYPE_MENU));
        }
        ZalverelAPI api = new ZalverelAPI();
        // The value built just above is replaced by what the API returns, so the result comes
        // entirely from getAllCategoriesPages.
        catPageDl = api.getAllCategoriesPages(context, catPage);

        // Reached only after a successful download, so a failed request leaves the
        // "leftmenu_update" timer as it was.
        CacheUtils.refreshCacheTimer("leftmenu_update");

        return catPageDl;
    }

    /**
     * Looks up one post by id in the posts table. The table is opened with the application
     * context, not the context argument.
     */
    public static Post getPostFromDB(Context context, int postId){
        Post post;
        PostsTable postsTable = new PostsTable(BaseApplication.getContext());
        postsTable.open();
        post = postsTable.getPostsById(postId);
        postsTable.close();
        return post;
    }

    /**
     * Counts the rows of each menu table first, then loads only the lists that have data; a list
     * with no rows keeps the CategoryPage default. Returns null when all three tables are empty,
     * so callers can tell "nothing cached" from a menu that is only partly filled.
     */
    public static CategoryPage getAllForLeftMenuFromDB(Context context)
    {
        CategoryPage page = new CategoryPage();
        PagesTable pages = new PagesTable(context);
        CategoriesTable categories = new CategoriesTable(context);
        UrlsTable urls = new UrlsTable(context);

        int retValue = 0;
        int retValueU = 0;
        int retValueC = 0;

        categories.open();
        retValueC = categories.checkIfHasData(Category.CATEGORY_FIELDS.LIST_TYPE_MENU);
        categories.close();

        pages.open();
        retValue = pages.checkIfHasData(Page.POST_FIELDS.LIST_TYPE_MENU);
        pages.close();

        urls.open();
        retValueU = urls.checkIfHasData();
        urls.close();

        if(retValueC > 0)
        {
            categories.open();
            page.setList_categories(categories.getWithType(Category.CATEGORY_FIELDS.LIST_TYPE_MENU));
            categories.close();
        }

        if(retValue > 0)
        {
            pages.open();
            page.setList_pages(pages.getByType(Page.POST_FIELDS.LIST_TYPE_MENU));
            pages.close();
        }

        if(retValueU > 0)
        {
            urls.open();
            page.setList_urls(urls.getAllUrl());
            urls.close();
        }
        // Null signals that nothing was cached. getAllForLeftMenu wraps this null in a
        // DownloadedCategoryPage unchanged.
        if(retValueC == 0 && retValue == 0 && retValueU == 0)
        {
            return null;
        }

        return page;
    }

    /**
     * Walks back from the end while the characters are digits, then parses that trailing run. For
     * example, "post123" stops at index 4 and gives 123, and "item-5" gives 5 because '-' is not a
     * digit. A string with no trailing digits, or one whose digits exceed the int range, makes
     * parseInt throw NumberFormatException.
     */
    public static int getID(String s1)
    {
        int i = s1.length();

        while(i>0 && Character.isDigit(s1.charAt(i-1)))
            i--;

        return Integer.parseInt(s1.substring(i));
    }

    /**
     * With a connection it downloads, and may throw IOException. Without one it wraps the database
     * result, which can be null when nothing was cached.
     */
    public static DownloadedCategoryPage getAllForLeftMenu(Context context) throws IOException
    {
        DownloadedCategoryPage page;

        if (hasInternet(context))
        {
            System.out.println("TESTING: HAS INTERNET!!!");
            page = getAllForLeftMenuViaHttp(context);
        }
        else
        {
            System.out.println("TESTING: NO INTERNET!!!");
            CategoryPage catPage = getAllForLeftMenuFromDB(context);
            page = new DownloadedCategoryPage(catPage);
        }

        return page;
    }

    /**
     * Works in two phases. With no connection, or when refresh is set, the list is read from the
     * database. It then downloads when online and not refreshing, or when refreshing online but
     * the database returned null. So offline means database only, and online without refresh
     * always downloads. Online with refresh uses the cached list if there is one. hasInternet is
     * called again for each check.
     */
    public static DownloadedPosts getPostsByCategory(Context context, String category_slug, Integer page, boolean refresh)
    {
        DownloadedPosts posts = new DownloadedPosts();

        if(!hasInternet(context) || refresh )
        {
            PostsCategoriesTable posts_categories;
            posts_categories = new PostsCategoriesTable(context);

            posts_categories.open();
            posts.setPostList(posts_categories.getPostsForCategorySlug(category_slug, page));
            posts_categories.close();
        }

        if( (hasInternet(context)  && !refresh) || (hasInternet(context) && posts.getPostList() == null && refresh))
        {
            try
            {
                // The downloaded result replaces the database result read in the first phase.
                posts = downloadPostsAndSaveToDb(context, category_slug, page);
                List<Post> postList = posts.getPostList();
                storePostInDb(context, postList, category_slug);
            }
            catch (Exception e)
            {
                // If the download throws, posts keeps the first-phase list, or an empty
                // DownloadedPosts, and is marked failed. The exception is not rethrown.
                posts.setFailed(true);
                e.printStackTrace();
            }
        }
        return posts;
    }

    /**
     * Reads every stored post for the slug, passing a null page. It always returns a fresh
     * ArrayList, which is empty when the table gives null, so callers never receive null.
     */
    public static List<Post> getPostByCategoryFromDb(Context context, String category_slug) {
        PostsCategoriesTable postsCategoriesTable = new PostsCategoriesTable(context);
        List<Post> posts;
        postsCategoriesTable.open();
        posts = postsCategoriesTable.getPostsForCategorySlug(category_slug,null);
        postsCategoriesTable.close();
        if(posts != null)
            return new ArrayList<>(posts);
        return new ArrayList<>();
    }

    /**
     * Counts the stored posts for the slug and page in PostsCategoriesTable.
     */
    public static long getNoPostsByCategory(Context context, String category_slug, Integer page, boolean refresh){
        PostsCategoriesTable postsCategoriesTable = new PostsCategoriesTable(context);
        postsCategoriesTable.open();
        long result = postsCategoriesTable.getNoPostsForCategorySlug(category_slug, page) ;
        postsCategoriesTable.close();
        return result;
    }

    /**
     * Case-insensitive test for jpeg, png, jpg or gif. It matches when the url ends with one of
     * them, or when the extension appears before the first '?' of a query string. For example,
     * "Photo.JPG?w=300" is lowered to "photo.jpg?w=300"; ".jpg" is at index 5 and '?' at index 9,
     * so the result is true. A null href throws.
     */
    public static boolean hasImageSuffix(String href) {
        String hrefLow = href.toLowerCase();
        if(hrefLow.endsWith(".jpeg") ||
                hrefLow.endsWith(".png")  ||
                hrefLow.endsWith(".jpg")  ||
                hrefLow.endsWith(".gif"))
            return true;
        if( hrefLow.contains(".jpeg") && hrefLow.contains("?") && (hrefLow.indexOf(".jpeg") < hrefLow.indexOf("?")))
            return true;
        if( hrefLow.contains(".png") && hrefLow.contains("?") && (hrefLow.indexOf(".png") < hrefLow.indexOf("?")))
            return true;
        if( hrefLow.contains(".jpg") && hrefLow.contains("?") && (hrefLow.indexOf(".jpg") < hrefLow.indexOf("?")))
            return true;
        if( hrefLow.contains(".gif") && hrefLow.contains("?") && (hrefLow.indexOf(".gif") < hrefLow.indexOf("?")))
            return true;

        return false;
    }

    /**
     * Case-insensitive suffix check only, so "doc.pdf?dl=1" returns false because of its query
     * string.
     */
    public static boolean hasPdfSuffix(String url) {
        return url.toLowerCase().endsWith(PDF_SUFFIX);
    }

    /**
     * Sets the shared downloading flag and sends a start intent. It then decides whether to fetch
     * from the API or fall back to getPostsByCategory with refresh. Downloaded posts for a slug
     * are given that slug in their category list and stored; the all-posts branch is returned
     * without storing. The stop intent is always sent.
     */
    @Nullable
    public static DownloadedPosts downloadPostsAndSaveToDb(Context context, String category_slug, Integer pagenr) throws IOException {
        downloading = true;
        IntentUtils.sendDownloadingStartIntent(context, category_slug);

        ZalverelAPI api = new ZalverelAPI();
        DownloadedPosts postsDl = new DownloadedPosts();

        // The flag is reset and the stop sent even when the download throws.
        try {
            CategoriesTable categoriesTable = new CategoriesTable(context);
            categoriesTable.open();
            // The category row is looked up here, before the slug check, and its slug is what the
            // API call uses for a category download.
            Category category = categoriesTable.getCategoryBySlug(category_slug);
            categoriesTable.close();

            // A download happens only with a connection, and only if one of these holds: the
            // settings cache has expired, fewer than PAGE_SIZE posts are stored for this page, or
            // pagenr is null. The checks short-circuit, so the stored posts are counted only while
            // the cache is still alive.
            if( hasInternet(context)
                    && (!CacheUtils.isCacheAliveCall("settings_update_time",0.5f)
                        || getNoPostsByCategory(context,category_slug, pagenr, true) < PostsCategoriesTable.PAGE_SIZE
                        || pagenr == null )) {
                if (category_slug != null && !category_slug.isEmpty()) {
                    postsDl.setPostList(api.getPostsByCategorySlug(category.getSlug(), pagenr));
                    if (postsDl.getPostList() != null) {
                        for (Post p : postsDl.getPostList()) {
                            // Makes sure each downloaded post lists the requested slug, so the
                            // stored row links back to this category. A post that already has the
                            // slug is left unchanged. A post whose category list is null gets a
                            // new list holding just this slug.
                            if (p.list_categories != null) {
                                boolean addCategory = true;
                                for (PostCategory c : p.list_categories) {
                                    if (c.getSlug() != null && c.getSlug().equals(category_slug)) {
                                        addCategory = false;
                                        break;
                                    }
                                }
                                if (addCategory) {
                                    PostCategory pc = new PostCategory(category_slug);
                                    p.list_categories.add(pc);
                                }
                            } else {
                                p.list_categories = new ArrayList<PostCategory>();
                                PostCategory pc = new PostCategory(category_slug);
                                p.list_categories.add(pc);
                            }
                        }
                    }
                    // storePostInDb accepts a null list, so a failed or empty API reply stores
                    // nothing.
                    storePostInDb(context,postsDl.getPostList(), category_slug);
                } else {
                    // A null or empty slug asks the API for all posts. This result is returned as
                    // is and not written to the database here.
                    postsDl.setPostList(api.getAllPosts(context, pagenr));
                }
            } else {
                // Offline, or when the stored page is full and the cache is fresh, the list comes
                // from getPostsByCategory with refresh=true. That reads the database and downloads
                // again only when the stored list is null.
                DownloadedPosts posts = getPostsByCategory(context, category_slug, pagenr, true);
                postsDl.setPostList(posts.getPostList());
            }
        } finally {
            downloading = false;
            IntentUtils.sendDownloadingStopIntent(context, category_slug);
        }
        return postsDl;
    }

    /**
     * With a connection it fetches the body from the API, and a non-null body is written to the
     * cache under type 2 with the post id. Without one it reads that cache entry. An online fetch
     * that gives null is returned as null; the cache is read only when offline.
     */
    public static String getPostContent(Context context, Post post)
    {
        String content = null;

        if(hasInternet(context))
        {
            ZalverelAPI api = new ZalverelAPI();

            content = api.getPostContent(post);
            if(content != null)
                CommonFunctions.storeCacheInDb(context, 2, post.id, content);
        }
        else
        {
            CacheTable cache = new CacheTable(context);
            cache.open();
            content = cache.getContent(2, post.id);
            cache.close();
        }
        return content;
    }

    /**
     * Works like getPostContent but fetches the given url and caches under type 1 with the page's
     * id. Offline, it returns whatever body was last cached for that page.
     */
    public static String getPageContent(Context context, Page page, String url)
    {
        String content = null;

        if(hasInternet(context))
        {
            ZalverelAPI api = new ZalverelAPI();

            content = api.getUrlContent(url);
            if(content != null)
                CommonFunctions.storeCacheInDb(context, 1, page.id, content);
        }
        else
        {
            CacheTable cache = new CacheTable(context);
            cache.open();
            content = cache.getContent(1, page.id);
            cache.close();
        }
        return content;
    }

    /**
     * Search runs only online. It returns null when offline or when the API throws IOException.
     * Results are stored without a category slug.
     */
    public static List<Post> getPostsBySearch(Context context, String search, Integer page) {
        List<Post> posts = null;
        if(hasInternet(context)) {
            try {
                posts = new ZalverelAPI().getPostsBySearch(search,page);
                CommonFunctions.storePostInDb(context, posts, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return posts;
    }

    /**
     * isFav is the post's current state. True removes it from favorites and tracks "OFF"; false
     * adds it and tracks "ON". In both cases the post itself is then written to the posts table. A
     * null isFav throws when it is unboxed, and a null post does nothing.
     */
    public static void addFavoritePost(Context context, Post post, Boolean isFav)
    {
        if(post != null)
        {
            FavoritesTable favorites;
            favorites = new FavoritesTable(context);

            if(isFav)
            {
                EventsTracker.getTracker().trackFavorite("OFF",post.url);
                favorites.open();
                favorites.removeFav(post.getId());
                favorites.close();
            }
            else
            {
                EventsTracker.getTracker().trackFavorite("ON",post.url);
                favorites.open();
                favorites.insertFav(post.getId());
                favorites.close();
            }

            PostsTable pt = new PostsTable(context);
            pt.open();
            pt.insertPostWithCheck(post, null);
            pt.close();
        }
    }

    /**
     * Reads the favorite ids first, then deletes every other post. When FavoritesTable returns
     * null, the whole posts table is cleared.
     */
    public static void clearPostsExceptFavorites(Context context)
    {
        FavoritesTable favorites;
        favorites = new FavoritesTable(context);
        favorites.open();
        List<Integer> favList = favorites.getAllFav();
        favorites.close();

        PostsTable pt = new PostsTable(context);
        pt.open();

        if( favList != null)
        {
            pt.clearExceptFavorites(favList);
        }
        else
        {
            pt.clearTable();
        }
        pt.close();
    }

    /**
     * Resolves the stored favorite ids to list items from the posts table. Returns null when
     * FavoritesTable gives null.
     */
    public static List<PostListItem> getFavorites(Context context)
    {
        List<Integer> favorites = null;
        FavoritesTable favoritesTable;
        favoritesTable = new FavoritesTable(context);
        favoritesTable.open();
        favorites = favoritesTable.getAllFav();
        favoritesTable.close();

        List<PostListItem> favList = null;

        if(favorites != null)
        {
            PostsTable pt = new PostsTable(context);

            pt.open();
            favList = pt.getFavoritePosts(favorites);
            pt.close();

        }
        return favList;
    }

    /**
     * A build-time resource flag, not a downloaded setting. It controls whether the logout menu
     * entry is added.
     */
    public static boolean getSubscriptionsEnable()
    {
        return BaseApplication.getContext().getResources().getBoolean(R.bool.subscriptions);
    }

    /**
     * Posts the username and password as a form to the plugins url plus "/login", on the calling
     * thread, so it must not run on the main thread. The client keeps cookies through the default
     * CookieHandler. Login counts as successful only when the JSON reply has a "capabilities"
     * array; the credentials are then saved. Any I/O or parse error is logged to Crashlytics and
     * returns false.
     */
    public static boolean subscriptionLogin(String username, String password)
    {
        String loginUrl = SettingsUtils.getPluginsUrl() + "/login";
        Response response;

        try
        {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LoggingInterceptor())
                    .cookieJar(new JavaNetCookieJar(CookieHandler.getDefault()))
                    .build();
            FormBody formBody = new FormBody.Builder()
                    .add("username", username)
                    .add("password", password)
                    .build();
            Request request = new Request.Builder()
                    .url(loginUrl)
                    .post(formBody)
                    .build();
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        }
        catch(IOException e)
        {
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.e("subscriptions", "Error in http connection " + e.toString());
            return  false;
        }

        try
        {
            // The HTTP status is not inspected; only the body decides. A body that is not JSON
            // throws and is caught below.
            JSONObject jsonResponse = new JSONObject(response.body().string());
            if(jsonResponse.has("capabilities"))
            {
                // getJSONArray throws when "capabilities" is not an array, which the catch below
                // turns into false.
                JSONArray capabilities = jsonResponse.getJSONArray("capabilities");
                if (capabilities != null)
                {
                    MySharedPreferences msp = new MySharedPreferences(BaseApplication.getContext());
                    // The credentials are stored only after the server reply has been validated.
                    msp.setSubscriptionProfile(username,password);
                    return  true;
                }
            }
            return false;
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.e("subscriptions", "Error converting result " + e.toString());
            return false;
        }
    }

    /**
     * Clears the stored subscription profile by writing null for both the username and the
     * password.
     */
    public static void subscriptionLogout() {
        MySharedPreferences msp = new MySharedPreferences(BaseApplication.getContext());
        msp.setSubscriptionProfile(null,null);
    }

    /**
     * Returns early for a null context, when all ads are globally disabled, for the platform
     * values "null" or "NONE", and for any platform other than the four known ones. The tablet or
     * phone banner id is chosen by device type. Each platform then loads either an in-article
     * native ad, when a native id exists and addNativeAdInArticle is set, or a banner. Banners are
     * never loaded while the activity is an ArticleActivity.
     */
    public static void insertAd(Activity activity,
                                Context context,
                                final AdPlace target,
                                final EventsTracker.AdPosition adPosition,
                                boolean addNativeAdInArticle,
                                IsAddedInteface isAddedInteface) {
        if (context == null) return;
        if (BaseApplication.shouldDisableAllKindOfAds()) return;

        final SharedPreferences prefs = SettingsUtils.getSettingsPreference(BaseApplication.getContext());

        // When the key is absent the platform defaults to AdMob's stored name.
        String adPlatform = prefs.getString("advertising_platform", AdPlatform.ADMOB.getSharedPreferencesName());

        if (adPlatform.equals("null") || adPlatform.equals("NONE"))
            return;

        if (!adPlatform.equals(AdPlatform.MOPUB.getSharedPreferencesName()) &&
                !adPlatform.equals(AdPlatform.GDFP.getSharedPreferencesName()) &&
                !adPlatform.equals(AdPlatform.ADMOB.getSharedPreferencesName()) &&
                !adPlatform.equals(AdPlatform.FB.getSharedPreferencesName()))
            return;

        final String adIdPhone = prefs.getString("android_phone_banner_unit_id", "");
        final String adIdTablet = prefs.getString("android_tablet_banner_unit_id", "");
        final String adIdNative = prefs.getString("android_native_ad_article_unit_id", "");
        final String nativeAdType = prefs.getString("android_native_ad_article_type", "");
        // A height of 0 tells getFacebookNativeHeight to choose by the native ad type instead.
        final int nativeHeight = prefs.getInt("android_native_ad_article_height", 0);

        String adId = Utils.isTablet(context) ? adIdTablet : adIdPhone;

        // The MoPub banner is attached to the container. Load success or failure is passed to the
        // AdPlace; click, expand and collapse events are ignored.
        if (adPlatform.equals(AdPlatform.MOPUB.getSharedPreferencesName()) && adId.length() > 0) {
            MoPubView mAdView = new MoPubView(activity);
            mAdView.setAdUnitId(adId);
            mAdView.loadAd();
            mAdView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    target.loadFinished(AdPlace.LoadStatus.SUCCESS);
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    target.loadFinished(AdPlace.LoadStatus.FAIL);
                }

                @Override
                public void onBannerClicked(MoPubView banner) {

                }

                @Override
                public void onBannerExpanded(MoPubView banner) {

                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {

                }
            });
            target.getAdContainer().addView(mAdView);
        } else if (adPlatform.equals(AdPlatform.GDFP.getSharedPreferencesName()) && adId.length() > 0) {
            // For this platform the in-article ad is a publisher banner view that accepts three
            // sizes and uses the native article unit id. Its request registers one test device id.
            if (adIdNative.length() > 0 && addNativeAdInArticle) {
                PublisherAdView mPublisherAdViewAdvanced = new PublisherAdView(activity);
                mPublisherAdViewAdvanced.setAdSizes(AdSize.LARGE_BANNER, AdSize.MEDIUM_RECTANGLE, AdSize.BANNER);
                mPublisherAdViewAdvanced.setAdUnitId(adIdNative);
                mPublisherAdViewAdvanced.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Only the failure callback guards loadFinished; an exception there is
                        // logged to Crashlytics instead of being thrown out of the SDK callback.
                        try {
                            target.loadFinished(AdPlace.LoadStatus.FAIL);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        target.loadFinished(AdPlace.LoadStatus.SUCCESS);
                    }
                });
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().
                        addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").
                        build();
                mPublisherAdViewAdvanced.loadAd(adRequest);
                target.getAdContainer().addView(mPublisherAdViewAdvanced);
            } else if (adId.length() > 0 && !(activity instanceof ArticleActivity)) {
                loadBanner(adPlatform, adId, target, adPosition);
            }
        } else if (adPlatform.equals(AdPlatform.ADMOB.getSharedPreferencesName())) {
            if (adIdNative.length() > 0 && addNativeAdInArticle) {
                loadAdmobAdvancedNativeAd(context, target, adIdNative, adPosition, nativeAdType);
            } else if (adId.length() > 0 && !(activity instanceof ArticleActivity)) {
                loadBanner(adPlatform, adId, target, adPosition);
            }
        } else if (adPlatform.equals(AdPlatform.FB.getSharedPreferencesName())) {
            // The Facebook layout is inflated and added to the container before loading starts,
            // with the retry count at 0.
            if (adIdNative.length() > 0 && addNativeAdInArticle) {
                NativeAdView.Type nativeHeightType = getFacebookNativeHeight(nativeAdType, nativeHeight);
                ViewGroup fbView = getFacebookAdView(LayoutInflater.from(context), nativeHeightType);
                target.getAdContainer().addView(fbView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                loadFacebookNativeAd(activity, target, adPosition, adIdNative, nativeHeightType, 0, isAddedInteface);
            } else if (adId.length() > 0 && !(activity instanceof ArticleActivity)) {
                loadBanner(adPlatform, adId, target, adPosition);
            }
        }
    }

    /**
     * Creates a new NativeAd and view holder on each attempt. On error it does nothing once the
     * fragment is no longer added. Otherwise, while the retry count allows, it schedules a fresh
     * attempt after 30 seconds and reports FAIL. Once the limit is passed, the error is only
     * logged. new Handler() binds to the calling thread's Looper, so this must run on a thread
     * that has one.
     */
    private static void loadFacebookNativeAd(final Context context,
                                             final AdPlace target,
                                             final EventsTracker.AdPosition adPosition,
                                             final String nativeAdId,
                                             final NativeAdView.Type nativeAdViewType,
                                             final int currentRetries,
                                             final IsAddedInteface isAddedInteface) {
        final NativeAd nativeAd = new NativeAd(context, nativeAdId);
        final NativeFacebookAdViewHolder nativeFacebookAdViewHolder = new NativeFacebookAdViewHolder(nativeAd, nativeAdViewType, target.getAdContainer());
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (!isAddedInteface.isFragmentAdded()) return;
                Log.e(TAG, "Facebook native ad failed to load, error = " + adError.getErrorMessage());
                int newRetries = currentRetries + 1;
                if (newRetries <= MAX_RETRIES_FOR_FACEBOOK) {
                    Log.i(TAG, "Retrying to load in 30 seconds");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "Retrying to load, failed to load tries = " + newRetries);
                            loadFacebookNativeAd(context, target, adPosition, nativeAdId, nativeAdViewType, newRetries, isAddedInteface);
                        }
                    }, DELAY_BETWEEN_RETRIES_FOR_FACEBOOK);
                    target.loadFinished(AdPlace.LoadStatus.FAIL);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Any earlier view registration is removed before the holder builds its view, and
                // SUCCESS is reported only after that.
                nativeAd.unregisterView();
                nativeFacebookAdViewHolder.initAdView();
                target.loadFinished(AdPlace.LoadStatus.SUCCESS);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Facebook clicks are tracked as NATIVE clicks for this position and unit id.
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.NATIVE, adPosition, nativeAdId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    /**
     * Maps 100 and 120 to the small layout and 300 and 400 to the large one; any other type also
     * gets the small layout. The view is inflated without a parent, so the caller supplies
     * LayoutParams when adding it.
     */
    public static ViewGroup getFacebookAdView(LayoutInflater layoutInflater, NativeAdView.Type nativeAdViewType) {
        int layoutId;
        switch (nativeAdViewType) {
            case HEIGHT_120:
            case HEIGHT_100:
                layoutId = R.layout.item_fb_small_ad;
                break;
            case HEIGHT_300:
            case HEIGHT_400:
                layoutId = R.layout.item_fb_large_ad;
                break;
            default:
                layoutId = R.layout.item_fb_small_ad;
        }
        return (ViewGroup) layoutInflater.inflate(layoutId, null, false);
    }

    /**
     * Maps the stored position string to the enum; a missing or unknown value gives UNDEFINED.
     */
    public static CommonFunctions.AdPosition getAdPosition() {
        SharedPreferences prefs = SettingsUtils.getSettingsPreference(BaseApplication.getInstance());
        String adPositionType = prefs.getString("android_native_ad_article_position", "");
        switch (adPositionType) {
            case "top":
                return AdPosition.TOP;
            case "bottom":
                return AdPosition.BOTTOM;
            case "both":
                return AdPosition.BOTH;
            default:
                return AdPosition.UNDEFINED;
        }
    }

    /**
     * A non-zero height is returned as it is. Zero is replaced by the resource default for
     * "small", "medium" or "large". Any other type stays 0. For example, ("medium", 0) gives the
     * medium default and ("large", 250) gives 250.
     */
    public static int getAdmobNativeHeight(String adType, int nativeHeight) {
        int height = nativeHeight;
        if (height == 0) {
            if (adType.equals("small")) {
                height = BaseApplication.getContext().getResources().getInteger(R.integer.small_native_ad_default_height);
            } else if (adType.equals("medium")) {
                height = BaseApplication.getContext().getResources().getInteger(R.integer.medium_native_ad_default_height);
            } else if (adType.equals("large")) {
                height = BaseApplication.getContext().getResources().getInteger(R.integer.large_native_ad_default_height);
            }
        }
        return height;
    }

    /**
     * Shows the attribution container for the chosen size and fills the asset views. setNativeAd
     * is called last, after every asset view has been assigned and filled.
     */
    public static void populateAdmobContentAdView(NativeContentAd nativeContentAd,
                                                  NativeContentAdView adView,
                                                  AdMobNativeAd adType) {
        switch (adType) {
            case LARGE:
                adView.findViewById(R.id.large_ad_attribution_container).setVisibility(View.VISIBLE);
                populateLargeAdmobContentAdView(nativeContentAd, adView);
                break;
            case SMALL:
                adView.findViewById(R.id.small_ad_attribution_container).setVisibility(View.VISIBLE);
                populateSmallAdmobContentAdView(nativeContentAd, adView);
                break;
            default:
                break;
        }
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Builds on the small layout, then adds the headline, media and logo views. The media view
     * comes from inflating the ViewStub the first time. Once the stub has been inflated it is no
     * longer found, and the view with id mvAdmobImage is used instead.
     */
    private static void populateLargeAdmobContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        populateSmallAdmobContentAdView(nativeContentAd, adView);
        adView.setHeadlineView(adView.findViewById(R.id.tvHeader));
        adView.setMediaView(adView.findViewById(R.id.mvAdmobImageStub) != null ?
                (MediaView) ((ViewStub) adView.findViewById(R.id.mvAdmobImageStub)).inflate() :
                (MediaView) adView.findViewById(R.id.mvAdmobImage));
        adView.setLogoView(adView.findViewById(R.id.ivLogo));
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
    }

    private static void populateSmallAdmobContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        // In the small content layout, the ad's headline text is shown in the advertiser view.
        adView.setAdvertiserView(adView.findViewById(R.id.tvBottomMain));
        adView.setCallToActionView(adView.findViewById(R.id.btnAction));
        adView.setBodyView(adView.findViewById(R.id.tvDescription));
        adView.setLogoView(adView.findViewById(R.id.ivLogo));
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ImageView logoImageView = (ImageView) adView.getLogoView();
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
        // Without a logo the image view is GONE, and the text views are then aligned to the
        // parent's start instead of beside the logo.
        boolean hasLogo = logoImage != null;
        if (hasLogo) {
            logoImageView.setImageDrawable(logoImage.getDrawable());
            logoImageView.setVisibility(View.VISIBLE);
        } else {
            logoImageView.setVisibility(View.GONE);
        }
        placeAdmobBodyAndAdvertiser(adView, hasLogo);
    }

    /**
     * Same size dispatch as the content version, for app-install ads; setNativeAd again comes
     * after the views are filled.
     */
    public static void populateAdmobInstallAdView(NativeAppInstallAd nativeInstallAd,
                                                  NativeAppInstallAdView adView,
                                                  AdMobNativeAd adType) {
        switch (adType) {
            case LARGE:
                adView.findViewById(R.id.large_ad_attribution_container).setVisibility(View.VISIBLE);
                populateLargeAdmobInstallAdView(nativeInstallAd, adView);
                break;
            case SMALL:
                adView.findViewById(R.id.small_ad_attribution_container).setVisibility(View.VISIBLE);
                populateSmallAdmobInstallAdView(nativeInstallAd, adView);
                break;
            default:
                break;
        }
        adView.setNativeAd(nativeInstallAd);
    }

    /**
     * Starts from the small install layout, then adds media, store and price. The store or price
     * view is hidden when its value is null or empty, so no blank label is shown.
     */
    private static void populateLargeAdmobInstallAdView(NativeAppInstallAd nativeInstallAd, NativeAppInstallAdView adView) {
        populateSmallAdmobInstallAdView(nativeInstallAd, adView);
        adView.setMediaView(adView.findViewById(R.id.mvAdmobImageStub) != null ?
                ((MediaView) ((ViewStub) adView.findViewById(R.id.mvAdmobImageStub)).inflate()) :
                (MediaView) adView.findViewById(R.id.mvAdmobImage));
        adView.setStoreView(adView.findViewById(R.id.tvHeader));
        View priceView = adView.findViewById(R.id.tvPrice);
        priceView.setVisibility(View.VISIBLE);
        adView.setPriceView(priceView);
        CharSequence store = nativeInstallAd.getStore();
        if (store == null || store.toString().isEmpty()) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(store);
        }

        CharSequence price = nativeInstallAd.getPrice();
        if (price == null || price.toString().isEmpty()) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(price);
        }

    }

    /**
     * Assigns and fills headline, body, call to action and icon, taking the icon drawable directly
     * from the ad.
     */
    private static void populateSmallAdmobInstallAdView(NativeAppInstallAd nativeInstallAd, NativeAppInstallAdView adView) {
        adView.setCallToActionView(adView.findViewById(R.id.btnAction));
        adView.setBodyView(adView.findViewById(R.id.tvDescription));
        adView.setIconView(adView.findViewById(R.id.ivLogo));
        adView.setHeadlineView(adView.findViewById(R.id.tvBottomMain));
        ((TextView) adView.getHeadlineView()).setText(nativeInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeInstallAd.getIcon().getDrawable());
    }

    /**
     * With a logo, each view's align-to-parent-start rule is cleared (addRule with 0) and the view
     * is placed after the logo. Without one, both views are aligned to the parent's start. Start
     * and end rules are used from API 17, and left and right rules before that. The params are set
     * back so the new rules take effect.
     */
    private static void placeAdmobBodyAndAdvertiser(NativeContentAdView adView, boolean hasLogo) {
        RelativeLayout.LayoutParams bodyParams = (RelativeLayout.LayoutParams) adView.getBodyView().getLayoutParams();
        RelativeLayout.LayoutParams advParams = (RelativeLayout.LayoutParams) adView.getAdvertiserView().getLayoutParams();
        if (hasLogo) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                advParams.addRule(RelativeLayout.ALIGN_PARENT_START,0);
                bodyParams.addRule(RelativeLayout.ALIGN_PARENT_START,0);
                advParams.addRule(RelativeLayout.END_OF, R.id.ivLogo);
                bodyParams.addRule(RelativeLayout.END_OF, R.id.ivLogo);
            } else {
                advParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
                bodyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
                advParams.addRule(RelativeLayout.RIGHT_OF, R.id.ivLogo);
                bodyParams.addRule(RelativeLayout.RIGHT_OF, R.id.ivLogo);
            }

        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                advParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                bodyParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            } else {
                advParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                bodyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

        }
        adView.getBodyView().setLayoutParams(bodyParams);
        adView.getAdvertiserView().setLayoutParams(advParams);
    }

    /**
     * Makes the container visible and removes its old children first, so a new native ad replaces
     * any earlier one and does not stack below it.
     */
    private static void insertView(ViewGroup adContainer, View view) {
        adContainer.setVisibility(View.VISIBLE);
        adContainer.removeAllViews();
        adContainer.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Full-width AdSize whose height comes from getAdmobNativeHeight, so a height of 0 falls back
     * to the type default.
     */
    @NonNull
    private static AdSize getAdMobNativeAdArticleSize(String adType, int height) {
        return new AdSize(AdSize.FULL_WIDTH, CommonFunctions.getAdmobNativeHeight(adType, height));
    }


    /**
     * Starts at HEIGHT_300 and looks at the type only when height is 0. So ("small", 0) gives
     * HEIGHT_100, ("medium", 0) gives HEIGHT_120, and ("small", 150) or an unknown type stays
     * HEIGHT_300.
     */
    public static NativeAdView.Type getFacebookNativeHeight(String adType, int height) {
        NativeAdView.Type adHeight = NativeAdView.Type.HEIGHT_300;
        if (height == 0) {
            if (adType.equals("small")) {
                adHeight = NativeAdView.Type.HEIGHT_100;
            } else if (adType.equals("medium")) {
                adHeight = NativeAdView.Type.HEIGHT_120;
            } else if (adType.equals("large")) {
                adHeight = NativeAdView.Type.HEIGHT_300;
            }
        }
        return adHeight;
    }

    /**
     * Dispatches to the AdMob, Facebook or publisher banner loader. MoPub is handled inside
     * insertAd, so here it lands in the else branch and is logged to Crashlytics without loading
     * anything.
     */
    public static void loadBanner(String adSystem, String adId, AdPlace target, EventsTracker.AdPosition position) {
        if (adSystem.equals(AdPlatform.ADMOB.getSharedPreferencesName())) {
            loadAdMobBanner(adId, target, position);
        } else if (adSystem.equals(AdPlatform.FB.getSharedPreferencesName())) {
            loadFbBanner(adId, target, position);
        } else if (adSystem.equals(AdPlatform.GDFP.getSharedPreferencesName())) {
            loadGdfpBanner(adId, target);
        } else {
            Crashlytics.logException(new Exception("No banner with this platform. Platform = " + adSystem));
        }


    }

    /**
     * One AdLoader accepts both content and app-install native ads. Whichever arrives is inflated
     * with the layout for the configured type, filled, and swapped into the container. Load
     * failure and success go to the AdPlace, and an opened ad is tracked as a click. An unknown
     * type string resolves to SMALL.
     */
    private static void loadAdmobAdvancedNativeAd(final Context context,
                                                  final AdPlace adPlace,
                                                  final String nativeAdId,
                                                  final EventsTracker.AdPosition adPosition,
                                                  final String nativeAdType) {

        final ViewGroup adContainer = adPlace.getAdContainer();
        final AdMobNativeAd nativeAdTypeObj = AdMobNativeAd.getByType(nativeAdType);

        AdLoader adLoader = new AdLoader.Builder(context, nativeAdId)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        adPlace.loadFinished(AdPlace.LoadStatus.FAIL);
                    }

                    @Override
                    public void onAdOpened() {
                        EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.NATIVE, adPosition, nativeAdId);
                    }

                    @Override
                    public void onAdLoaded() {
                        adPlace.loadFinished(AdPlace.LoadStatus.SUCCESS);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        LayoutInflater adLayout = LayoutInflater.from(context);
                        // getByType is evaluated again here, giving the same entry as
                        // nativeAdTypeObj, so the layout and the fill logic always agree.
                        NativeContentAdView adView = (NativeContentAdView) adLayout.inflate(AdMobNativeAd.getByType(nativeAdType).getContentLayoutId(), null);
                        populateAdmobContentAdView(nativeContentAd, adView, nativeAdTypeObj);
                        insertView(adContainer, adView);
                    }
                })
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeInstallAd) {
                        LayoutInflater adLayout = LayoutInflater.from(context);
                        NativeAppInstallAdView adView = (NativeAppInstallAdView) adLayout.inflate(AdMobNativeAd.getByType(nativeAdType).getInstallLayoutId(), null);
                        populateAdmobInstallAdView(nativeInstallAd, adView, nativeAdTypeObj);
                        insertView(adContainer, adView);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads a smart banner with the application context. The container is forced to full width and
     * wrapped height first.
     */
    private static void loadGdfpBanner(String adId, final AdPlace target) {
        PublisherAdView mPublisherAdView = new PublisherAdView(BaseApplication.getContext());
        mPublisherAdView.setAdSizes(AdSize.SMART_BANNER);
        mPublisherAdView.setAdUnitId(adId);
        // The container must already carry LayoutParams; they are changed in place and set back so
        // the change is applied.
        ViewGroup.LayoutParams layoutParams = target.getAdContainer().getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        target.getAdContainer().setLayoutParams(layoutParams);
        mPublisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                target.loadFinished(AdPlace.LoadStatus.FAIL);
            }

            @Override
            public void onAdLoaded() {
                target.loadFinished(AdPlace.LoadStatus.SUCCESS);
            }
        });
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().
                addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").
                build();
        mPublisherAdView.loadAd(adRequest);
        target.getAdContainer().addView(mPublisherAdView);
    }


    /**
     * Checks the global ad switch again because this method is public and can be called directly.
     * Only the container's width is forced to full width, and its height is kept.
     */
    public static void loadAdMobBanner(String adId, final AdPlace targetView, final EventsTracker.AdPosition adPosition) {
        if (BaseApplication.shouldDisableAllKindOfAds()) return;
        AdView mAdView = new AdView(BaseApplication.getContext());
        mAdView.setAdUnitId(adId);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        ViewGroup.LayoutParams layoutParams = targetView.getAdContainer().getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        targetView.getAdContainer().setLayoutParams(layoutParams);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                targetView.loadFinished(AdPlace.LoadStatus.FAIL);
            }

            @Override
            public void onAdLoaded() {
                targetView.loadFinished(AdPlace.LoadStatus.SUCCESS);
            }

            @Override
            public void onAdOpened() {
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.BANNER, adPosition, adId);
            }
        });
        targetView.getAdContainer().addView(mAdView);
    }

    /**
     * Tablets get the 90-tall banner and phones the 50-tall one. The view is attached to the
     * container before the listener is set and loading starts.
     */
    public static void loadFbBanner(String adId, final AdPlace adTarget, final EventsTracker.AdPosition adPosition) {
        com.facebook.ads.AdSize adSize = Utils.isTablet(BaseApplication.getContext()) ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50;

        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(BaseApplication.getContext(), adId, adSize);
        adTarget.getAdContainer().addView(adView);
        // Set the listener
        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                adTarget.loadFinished(AdPlace.LoadStatus.FAIL);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adTarget.loadFinished(AdPlace.LoadStatus.SUCCESS);
            }

            @Override
            public void onAdClicked(Ad ad) {
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.BANNER, adPosition, adId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
    }

    /**
     * True unless the R.string.category_filter resource is empty or "all".
     */
    public static boolean isCategoryFilterSet(Context context) {
        String categoryFilter = context.getResources().getString(R.string.category_filter);
        return (categoryFilter.length() != 0 && !categoryFilter.equals("all"));
    }

    /**
     * Returns {"all"} when no filter is set. With a null category list it returns the raw
     * comma-separated tokens without trimming them. With a list it returns the ids of the
     * categories that isCategoryInFilter accepts. For example, for filter "5, news" with
     * categories (id 5, slug a) and (id 9, slug news), the result is {"5","9"}; with a null list
     * it is {"5"," news"}.
     */
    public static Set<String> categoryIdsInFilter(Context context, List<Category> categoryList) {
        Set<String> resultFilters = new HashSet<>();
        String categoryFilter = context.getResources().getString(R.string.category_filter);
        if (categoryFilter.length() == 0 || categoryFilter.equals("all")) {
            resultFilters.add("all");
        } else {
            if (categoryList == null) {
                String[] catFiltersArr = categoryFilter.split(",");
                for (int i = 0; i < catFiltersArr.length; ++i) {
                    resultFilters.add(catFiltersArr[i]);
                }
            } else {
                for (int i = 0; i < categoryList.size(); ++i) {
                    Category category = categoryList.get(i);
                    if (isCategoryInFilter(context, category)) {
                        resultFilters.add(String.valueOf(category.getId()));
                    }
                }
            }
        }
        return resultFilters;
    }

    /**
     * Each filter token is trimmed, then compared with the category's id as a string and with its
     * slug. For example, filter "7,sport" accepts the category with id 7 and any category whose
     * slug is "sport".
     */
    public static boolean isCategoryInFilter(Context context, Category category) {
        String categoryFilter = context.getResources().getString(R.string.category_filter);
        if (categoryFilter.length() == 0 || categoryFilter.equals("all")) {
            return true;
        } else {
            String[] catFiltersArr = categoryFilter.split(",");

            for (int i = 0; i < catFiltersArr.length; ++i) {
                if (String.valueOf(category.getId()).equals(catFiltersArr[i].trim()) || category.getSlug().equals(catFiltersArr[i].trim())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Accepts a JSON Boolean as it is, an Integer only when it is 1, and a String only when it is
     * "1". The string "true", the number 2, a double such as 1.0, or a missing key all give def or
     * false, as the code does.
     */
    private static boolean getBooleanValue(JSONObject settings, String key, boolean def) {
        Object o = settings.opt(key);
        if (o != null) {
            if (o instanceof Boolean)
                return (Boolean) o;
            else if (o instanceof Integer)
                return (Integer) o == 1;
            else if (o instanceof String)
                return o.equals("1");
        }
        return def;
    }

    /**
     * SharedPreferences getters throw ClassCastException when the stored value has another type.
     * That exception is logged and def is returned instead of crashing.
     */
    public static boolean getBooleanPreference(SharedPreferences prefs, String key, boolean def) {
        try {
            return prefs.getBoolean(key, def);
        } catch(Exception e) {
            Crashlytics.logException(e);
            return def;
        }
    }

    public static int getIntPreference(SharedPreferences prefs, String key, int def) {
        try {
            return prefs.getInt(key, def);
        } catch(Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return def;
        }
    }

    public static String getStringPreference(SharedPreferences prefs, String key, String def) {
        try {
            return prefs.getString(key, def);
        } catch(Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return def;
        }
    }

    /**
     * Returns false without writing only when the key already exists and holds an equal value;
     * otherwise it writes the value and returns true. For example, a stored true compared with a
     * new true returns false, while a missing key with a new false writes false and returns true.
     * Each call uses its own editor and apply(), so the write is asynchronous. A stored value of
     * the wrong type is read as the type's default.
     */
    public static boolean checkDifferenceAndPut(SharedPreferences prefs, String type, String fieldName, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if(type.equals(CONFIG_TYPE_BOOL)) {
            if (prefs.contains(fieldName)) {
                boolean prefValue = getBooleanPreference(prefs, fieldName, false);
                if((Boolean)value == prefValue)
                    return false;
            }
            editor.putBoolean(fieldName, (Boolean)value);
        }
        else if(type.equals(CONFIG_TYPE_INT)) {
            if (prefs.contains(fieldName)) {
                int prefValue = getIntPreference(prefs,fieldName,0);
                if((Integer)value == prefValue)
                    return false;
            }
            editor.putInt(fieldName, (Integer)value);
        }
        else if(type.equals((CONFIG_TYPE_STRING))) {
            if (prefs.contains(fieldName)) {
                String prefValue = getStringPreference(prefs,fieldName,"");
                if(value.equals(prefValue))
                    return false;
            }
            editor.putString(fieldName, (String)value);
        }
        editor.apply();
        return true;
    }

    /**
     * Fetches the config JSON on the calling thread, then compares and stores each field. The
     * return value is true when any counted field changed. A failure before parsing returns false.
     * A failure while storing stops the remaining fields but keeps the writes already applied and
     * the result so far.
     */
    public static boolean getSettings(Context context) {
        String jsonString = null;
        JSONObject settings = null;
        HttpURLConnection urlConnection;
        InputStream in;

        try {
            int responseCode = 0;
            java.net.URL url = new java.net.URL(SettingsUtils.getConfigUrl());
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            responseCode = urlConnection.getResponseCode();
            // A non-200 reply reads the error stream, so an error body that is valid JSON is still
            // parsed as settings.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = urlConnection.getInputStream();
            } else {
                in = urlConnection.getErrorStream();
            }

            if (in != null) {
                jsonString = readStream(in);
                in.close();
            }
            urlConnection.disconnect();

            if (jsonString != null) {
                settings = new JSONObject(jsonString);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        // Without settings nothing is stored, and they stay not loaded.
        if (settings == null) return false;
        boolean result = false;

        try {
            SharedPreferences prefs = context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The loaded flag is written first, so it is already set even if a later field throws.
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "are_settings_loaded", true) || result;

            // A second network request fetches the plugin version from the stored root_url, or
            // from the resource default, joined with the plugin url.
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "plugin_version", (new ZalverelAPI()).getPluginVersion(CommonFunctions.getStringPreference(prefs,"root_url", BaseApplication.getContext().getString(R.string.root_url))+SettingsUtils.getPluginUrl())) || result;

            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "enable_dates", getBooleanValue(settings, "enable_dates", false)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "enable_featured_images", getBooleanValue(settings, "enable_featured_images", false)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "enable_hierarchical_pages", getBooleanValue(settings, "enable_hierarchical_pages", false)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "original_size_image_list", getBooleanValue(settings, "original_size_image_list", false)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "original_size_featured_image", getBooleanValue(settings, "original_size_featured_image", false)) || result;

            // "page" maps to identifier 1 and "url" to 2. Anything else, including a missing key,
            // maps to LIST, which is 0.
            String homePageType = settings.optString("home_page_type");
            if(homePageType.equals("page")) {
                result = checkDifferenceAndPut(prefs, CONFIG_TYPE_INT, "home_page_type", HomePageType.PAGE.getIdentifier()) || result;
            } else if(homePageType.equals("url")) {
                result = checkDifferenceAndPut(prefs, CONFIG_TYPE_INT, "home_page_type", HomePageType.URL.getIdentifier()) || result;
            } else {
                result = checkDifferenceAndPut(prefs, CONFIG_TYPE_INT, "home_page_type", HomePageType.LIST.getIdentifier()) || result;
            }

            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "home_page_full", getBooleanValue(settings, "home_page_full", false)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "show_article_list_menu_item", getBooleanValue(settings, "show_article_list_menu_item", false)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "welcome_screen_url", settings.optString("welcome_screen_url")) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "home_page_url", settings.optString("home_page_url")) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_INT, "home_page_id", settings.optInt("home_page_id")) || result;
            String articleListTabTitle = settings.optString("article_list_menu_item_title", "");
            // An empty title falls back to Config.ARTICLES.
            if(articleListTabTitle.length() == 0)
                articleListTabTitle = Config.ARTICLES;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "article_list_menu_item_title", articleListTabTitle) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "show_favorites", getBooleanValue(settings, "show_favorites", false)) || result;
            // These tracking keys, the rtl flag and the update time go through the separate editor
            // and never count toward result.
            editor.putString("quantcast_api_key", settings.optString("quantcast_api_key", ""));
            editor.putString("google-tracking-id", settings.optString("google-tracking-id"));

            String c2 = settings.optString("comscore_c2", "");
            String secret = settings.optString("comscore_secret", "");

            editor.putString("comscore_c2", c2);
            editor.putString("comscore_secret", secret);

            editor.putBoolean("rtl_text_enable", getBooleanValue(settings, "rtl_text_enable", false));
            editor.putLong("settings_update_time", Calendar.getInstance().getTimeInMillis()).apply();

            editor.commit();

            // Analytics is activated only after the tracking keys above have been written.
            EventsTracker.getTracker().activateAnalytics();

            // This flag defaults to true when the config omits it.
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "show-android-cat-tabs", getBooleanValue(settings, "show-android-cat-tabs", true)) || result;

            JSONObject interfaceColors;
            interfaceColors = settings.optJSONObject("interface_colors");
            // When the colors object is missing, the stored colors are left as they are, not
            // reset.
            if(interfaceColors != null) {
                result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "navigation_bar_background", interfaceColors.optString("navigation_bar_background", "")) || result;
                result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "navigation_bar_text", interfaceColors.optString("navigation_bar_text", "")) || result;
                result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "navigation_bar_button_text", interfaceColors.optString("navigation_bar_button_text", "")) || result;
            }

            JSONObject interfaceImages;
            interfaceImages = settings.optJSONObject("interface_images");
            if(interfaceImages != null) {
                result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "navigation_bar_logo", interfaceImages.optString("navigation_bar_logo", "")) || result;
            }

            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "privacy_policy_url", settings.optString("privacy_policy_url")) || result;

            //admob beginning
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "android_admob_app_id", settings.optString("android_admob_app_id")) || result;
            // This stores the same key name that insertAd reads to choose an ad network.
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "advertising_platform", settings.optString("advertising_platform")) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "android_phone_banner_unit_id", settings.optString("android_phone_banner_unit_id")) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "android_tablet_banner_unit_id", settings.optString("android_tablet_banner_unit_id")) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "android_banner_position", settings.optString("android_banner_position")) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "android_interstitial_unit_id", settings.optString("android_interstitial_unit_id")) || result;
            // A missing interval is stored as 0.
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_INT, "android_interstitial_interval", settings.optInt("android_interstitial_interval", 0)) || result;

            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "android_native_ad_unit_id",
                    settings.optString("android_native_ad_unit_id", "")) || result;

            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_INT, "android_native_ad_interval",
                    settings.optInt("android_native_ad_interval", 0)) || result;

            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "android_native_ad_type",
                    settings.optString("android_native_ad_type", "")) || result;

            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_INT, "android_native_ad_height",
                    settings.optInt("android_native_ad_height", 0)) || result;

            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "android_native_ad_article_unit_id",
                    settings.optString("android_native_ad_article_unit_id", "")) || result;

            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "android_native_ad_article_position",
                    settings.optString("android_native_ad_article_position", "")) || result;

            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "android_native_ad_article_type",
                    settings.optString("android_native_ad_article_type", "")) || result;

            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_INT, "android_native_ad_article_height",
                    settings.optInt("android_native_ad_article_height", 0)) || result;
            //admob end

            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "android_banner_position", settings.optString("android_banner_position")) || result;

            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "show_excerpts", getBooleanValue(settings,"show_excerpts",false)) || result;

            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "show_custom_field", getBooleanValue(settings,"show_custom_field",false)) || result;

            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "show_comments_count", getBooleanValue(settings,"show_comments_count",true)) || result;

            // Common Config; these changes do not count towards the result
            checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "copyright_string", settings.optString("copyright_string"));
            checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "contact_email", settings.optString("contact_email"));
            checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "show_contact_email", getBooleanValue(settings,"show_contact_email",true));
            checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "app_name", settings.optString("app_name"));
            checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "comments_system", settings.optString("comments_system"));
            checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "datetype", settings.optString("datetype"));
            checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "dateformat", settings.optString("dateformat"));
            checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "timezone", settings.optString("timezone"));
            checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "disqus_shortname", settings.optString("disqus_shortname"));
            checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "list_format", settings.optString("list_format"));
            checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "followimagelinks", getBooleanValue(settings, "followimagelinks", true));
            checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "webview_js", settings.optString("webview_js"));
            checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, "webview_css", settings.optString("webview_css"));

            // These three defaults come from app resources, so a field the config omits keeps the
            // build's value.
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "AlignCompactImageTop", getBooleanValue(settings,"AlignCompactImageTop",context.getResources().getBoolean(R.bool.AlignCompactImageTop))) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_BOOL, "show_rating_prompt", getBooleanValue(settings,"show_rating_prompt",context.getResources().getBoolean(R.bool.show_rate_me))) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_INT, "days_interval_rating_prompt", settings.optInt("days_interval_rating_prompt",context.getResources().getInteger(R.integer.rateme_launches_initial))) || result;

            final String SUBSCRIPTION_ENABLED = "app_subscription_enabled";
            final String SUBSCRIPTION_ANDROID_IN_APP_PURCHASE_ID = "app_subscription_android_in_app_purchase_id";
            final String SUBSCRIPTION_LOGO = "app_subscription_logo";
            final String SUBSCRIPTION_BACKGROUND_COLOR = "app_subscription_background_color";
            final String SUBSCRIPTION_TITLE = "app_subscription_title";
            final String SUBSCRIPTION_DESCRIPTION = "app_subscription_description";
            final String SUBSCRIPTION_CALL_TO_ACTION_COLOR = "app_subscription_call_to_action_color";
            final String SUBSCRIPTION_SUBSCRIBE_BTN_TITLE = "app_subscription_btn_title";
            final String SUBSCRIPTION_SUBSCRIBE_BTN_DESCRIPTION = "app_subscription_btn_description";
            final String SUBSCRIPTION_SUBSCRIBE_BTN_TEXT_COLOR = "app_subscription_btn_text_color";
            final String SUBSCRIPTION_SUBSCRIBE_BTN_BACKGROUND_COLOR = "app_subscription_btn_background_color";
            final String SUBSCRIPTION_SMALL_DESCRIPTION = "app_subscription_small_description";
            final String SUBSCRIPTION_SMALL_DESCRIPTION_COLOR = "app_subscription_small_description_color";
            final String SUBSCRIPTION_CLOSE_BTN_COLOR = "app_subscription_close_btn_color";
            final String SUBSCRIPTION_TRIAL_BTN_TITLE = "app_subscription_trial_btn_title";
            final String SUBSCRIPTION_TRIAL_BTN_DESCRIPTION = "app_subscription_trial_btn_description";
            final String SUBSCRIPTION_LINK_SUBSCRIBE_TEXT = "app_subscriptions_subscribe_link_text";
            final String SUBSCRIPTION_LINK_MANAGE_SUBSCRIPTION_TEXT = "app_subscriptions_manage_subscription_link_text";
            final String SUBSCRIPTION_INTERSTITIAL_AD_SHOW = "android_interstitial_app_subscription_show";
            final String SUBSCRIPTION_NATIVE_LIST_ADS_SHOW = "android_native_ad_app_subscription_show";
            final String SUBSCRIPTION_NATIVE_ARTICLE_ADS_SHOW = "android_native_ad_article_app_subscription_show";
            final String SUBSCRIPTION_BANNER_ADS_FOR_PHONE_IN_ARTICLE_SHOW = "android_phone_banner_app_subscription_show";
            final String SUBSCRIPTION_BANNER_ADS_FOR_TABLET_IN_ARTICLE_SHOW = "android_tablet_banner_app_subscription_show";

            result = checkDifferenceAndPut(prefs,
                    CONFIG_TYPE_BOOL,
                    SUBSCRIPTION_ENABLED,
                    getBooleanValue(settings,  SUBSCRIPTION_ENABLED, context.getResources().getBoolean(R.bool.default_app_subscription_enabled))) || result;
            // getString throws JSONException when a key is missing, unlike optString. The catch
            // below then skips every later subscription field, while the fields written before
            // stay stored.
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_ANDROID_IN_APP_PURCHASE_ID, settings.getString(SUBSCRIPTION_ANDROID_IN_APP_PURCHASE_ID)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_LOGO, settings.getString(SUBSCRIPTION_LOGO)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_BACKGROUND_COLOR, settings.getString(SUBSCRIPTION_BACKGROUND_COLOR)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_TITLE, settings.getString(SUBSCRIPTION_TITLE)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_DESCRIPTION, settings.getString(SUBSCRIPTION_DESCRIPTION)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_CALL_TO_ACTION_COLOR, settings.getString(SUBSCRIPTION_CALL_TO_ACTION_COLOR)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_SUBSCRIBE_BTN_TITLE, settings.getString(SUBSCRIPTION_SUBSCRIBE_BTN_TITLE)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_SUBSCRIBE_BTN_DESCRIPTION, settings.getString(SUBSCRIPTION_SUBSCRIBE_BTN_DESCRIPTION)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_SUBSCRIBE_BTN_TEXT_COLOR, settings.getString(SUBSCRIPTION_SUBSCRIBE_BTN_TEXT_COLOR)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_SUBSCRIBE_BTN_BACKGROUND_COLOR, settings.getString(SUBSCRIPTION_SUBSCRIBE_BTN_BACKGROUND_COLOR)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_SMALL_DESCRIPTION, settings.getString(SUBSCRIPTION_SMALL_DESCRIPTION)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_SMALL_DESCRIPTION_COLOR, settings.getString(SUBSCRIPTION_SMALL_DESCRIPTION_COLOR)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_CLOSE_BTN_COLOR, settings.getString(SUBSCRIPTION_CLOSE_BTN_COLOR)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_TRIAL_BTN_TITLE, settings.getString(SUBSCRIPTION_TRIAL_BTN_TITLE)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_TRIAL_BTN_DESCRIPTION, settings.getString(SUBSCRIPTION_TRIAL_BTN_DESCRIPTION)) || result;

            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_LINK_SUBSCRIBE_TEXT, settings.getString(SUBSCRIPTION_LINK_SUBSCRIBE_TEXT)) || result;
            result = checkDifferenceAndPut(prefs, CONFIG_TYPE_STRING, SUBSCRIPTION_LINK_MANAGE_SUBSCRIPTION_TEXT, settings.getString(SUBSCRIPTION_LINK_MANAGE_SUBSCRIPTION_TEXT)) || result;

            result = checkDifferenceAndPut(prefs,
                    CONFIG_TYPE_BOOL,
                    SUBSCRIPTION_INTERSTITIAL_AD_SHOW,
                    getBooleanValue(settings,  SUBSCRIPTION_INTERSTITIAL_AD_SHOW,
                            context.getResources().getBoolean(R.bool.default_app_subscription_show_interstitial_ads))) || result;

            result = checkDifferenceAndPut(prefs,
                    CONFIG_TYPE_BOOL,
                    SUBSCRIPTION_NATIVE_LIST_ADS_SHOW,
                    getBooleanValue(settings,  SUBSCRIPTION_NATIVE_LIST_ADS_SHOW,
                            context.getResources().getBoolean(R.bool.default_app_subscription_show_native_list_ads))) || result;

            result = checkDifferenceAndPut(prefs,
                    CONFIG_TYPE_BOOL,
                    SUBSCRIPTION_NATIVE_ARTICLE_ADS_SHOW,
                    getBooleanValue(settings,  SUBSCRIPTION_NATIVE_ARTICLE_ADS_SHOW,
                            context.getResources().getBoolean(R.bool.default_app_subscription_show_native_article_ads))) || result;

            result = checkDifferenceAndPut(prefs,
                    CONFIG_TYPE_BOOL,
                    SUBSCRIPTION_BANNER_ADS_FOR_PHONE_IN_ARTICLE_SHOW,
                    getBooleanValue(settings,  SUBSCRIPTION_BANNER_ADS_FOR_PHONE_IN_ARTICLE_SHOW,
                            context.getResources().getBoolean(R.bool.default_app_subscription_show_native_article_ads))) || result;

            result = checkDifferenceAndPut(prefs,
                    CONFIG_TYPE_BOOL,
                    SUBSCRIPTION_BANNER_ADS_FOR_TABLET_IN_ARTICLE_SHOW,
                    getBooleanValue(settings,  SUBSCRIPTION_BANNER_ADS_FOR_TABLET_IN_ARTICLE_SHOW,
                            context.getResources().getBoolean(R.bool.default_app_subscription_show_native_article_ads))) || result;

        } catch (Exception e) {
            // The exception is only printed; result keeps whatever changes were counted before it.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads line by line and joins the lines with no separator, so "a\nb" becomes "ab". The reader
     * uses the platform default charset. An I/O error returns the text read up to that point. The
     * stream is not closed here; getSettings closes it.
     */
    public static String readStream(InputStream is) {

        StringBuilder sb = new StringBuilder();
        BufferedReader r;
        String line;
        try {
            r = new BufferedReader(new InputStreamReader(is));
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    public static boolean areSettingsLoaded() {
        // False until getSettings has stored the "are_settings_loaded" flag under this key.
        return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getBoolean("are_settings_loaded",false);
    }

    public static String getWelcomeScreenUrl() {
        return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getString("welcome_screen_url", "");
    }

    public static boolean isSubscribed() {
        return false;
    }

    public static boolean isShowNativeAdsInList() {
        // This getter and the four that follow read the subscription ad switches that getSettings
        // stores under the same keys, each defaulting to false.
        return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getBoolean("android_native_ad_app_subscription_show", false);
    }

    public static boolean isShowNativeAdsInArticle() {
        return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getBoolean("android_native_ad_article_app_subscription_show", false);
    }

    public static boolean isShowNotTabletBannerAdsInArticle() {
        return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getBoolean("android_phone_banner_app_subscription_show", false);
    }

    public static boolean isShowTabletBannerAdsInArticle() {
        return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getBoolean("android_tablet_banner_app_subscription_show", false);
    }

    public static boolean isShowInterstitialAds() {
        return SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getBoolean("android_interstitial_app_subscription_show", false);
    }

    /**
     * Math.abs makes a clock that moved backwards count as elapsed time too. A time that was never
     * saved reads as 0, so the first call returns true. For example, 9 minutes after the last save
     * the difference is 540,000 ms, which is not more than 600,000, so the result is false.
     */
    public static boolean shouldUpdatePostList() {
        long lastUpdate = SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getLong("last_post_list_update_time", 0L);
        // the list is refreshed when the last update is more than 10 minutes away
        return Math.abs(System.currentTimeMillis() - lastUpdate) > 600000L;
    }

    public static void saveLastPostListUpdateTime() {
        // Records the current time read by shouldUpdatePostList, using apply() for an asynchronous
        // write.
        SettingsUtils.getSettingsPreference(BaseApplication.getContext()).edit().putLong("last_post_list_update_time", System.currentTimeMillis()).apply();
    }

    /**
     * Returned by getAdPosition; UNDEFINED covers any missing or unknown stored value.
     */
    public enum AdPosition {TOP, BOTTOM, BOTH, UNDEFINED};

    /**
     * Pairs the content and app-install layouts for each native size with the config string that
     * selects it.
     */
    public enum AdMobNativeAd {
        SMALL(R.layout.item_admob_native_ad_small_content, R.layout.item_admob_native_ad_small_app_install, "small" ),
        LARGE(R.layout.item_admob_native_ad_large_content, R.layout.item_admob_native_ad_large_app_install, "large" );


        private int contentLayoutId;
        private int installLayoutId;
        private String type;

        AdMobNativeAd(int admobNativeAdContentId, int admobNativeAdInstall, String type) {
            this.contentLayoutId = admobNativeAdContentId;
            this.installLayoutId = admobNativeAdInstall;
            this.type = type;
        }

        public int getContentLayoutId() {
            return contentLayoutId;
        }

        public int getInstallLayoutId() {
            return installLayoutId;
        }

        /**
         * Scans every entry for a matching type string. Since the strings are distinct, at most
         * one matches. Null or an unknown string such as "medium" falls back to SMALL.
         */
        public static AdMobNativeAd getByType(String type) {
            AdMobNativeAd result = null;
            for (AdMobNativeAd ad: AdMobNativeAd.values()) {
                if(ad.type.equals(type)) {
                    result = ad;
                }
            }
            return result == null ? SMALL : result;
        }
    }


    public static void setOneSignalToDefaultNotificationSettings() {
        // Tags the device with key "all" and value "all" in OneSignal.
        OneSignal.sendTag("all","all");
    }

    /**
     * Stable integer codes stored in the "home_page_type" preference by getSettings.
     */
    public enum HomePageType {
        LIST(0),
        PAGE(1),
        URL(2);

        private int identifier;

        /**
         * Maps a stored code back to its constant, so 0 gives LIST, 1 PAGE and 2 URL. Any other
         * code, such as 3, throws IllegalArgumentException instead of returning null.
         */
        public static HomePageType identifierToHomepageType(int identifier) {
            HomePageType result = null;
            for (HomePageType hpt: HomePageType.values()) {
                if(hpt.identifier == identifier) {
                    result = hpt;
                }
            }
            if (result == null) {
                throw new IllegalArgumentException("Not registered identifier passed");
            }
            return result;
        }

        HomePageType(int identifier) {
            this.identifier = identifier;
        }

        public int getIdentifier() {
            return identifier;
        }
    }


    /**
     * Schedules itself on its own Timer as soon as it is built, with interval seconds as both the
     * first delay and the period; 30 gives 30,000 ms. An interval of 0 or less makes
     * Timer.schedule throw. Each run happens on the timer thread.
     */
    protected static class ReloadWebView extends TimerTask
    {
        /**
         * The activity is held until the task cancels itself after the activity is finishing.
         */
        Activity context;
        WebView wv;
        Timer timer;

        public ReloadWebView(Activity context, int interval, WebView wv)
        {
            this.context = context;
            this.wv = wv;
            timer = new Timer();
            timer.schedule(this, interval * 1000, interval * 1000);
        }

        public void run()
        {
            // Once the activity is gone or finishing, both the task and its timer are cancelled so
            // the timer thread stops.
            if (context == null || context.isFinishing()) {
                cancel();
                timer.cancel();
                return;
            }

            // WebView must be touched on the UI thread, so the reload is posted there instead of
            // running on the timer thread.
            context.runOnUiThread(new Runnable() {
                public void run()
                {
                    wv.reload();
                }
            });

        }
    }


}
