package com.zalverel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalverel.android.thepause.R;
import com.zalverel.interfaces.HomePageFirstLoad;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Post;
import com.zalverel.push.NotificationManager;
import com.zalverel.push.OneSignalNotificationOpenedHandler;
import com.zalverel.push.PushBotsNotificationOpenedHandler;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.ads.AdPlace;
import com.zalverel.utils.SettingsUtils;

/**
 * The launcher: loads the settings and the menu on a background thread, then shows one tab of
 * posts per category, with a banner below. Opens the post or url of a push notification, whether
 * it arrives while the screen is resumed or it started the app.
 */
public class HomepageActivity extends BaseFragmentActivity
        implements HomePageFirstLoad, OneSignalNotificationOpenedHandler.OpenedFromPushListener {

    public static final String EXTRA_IS_FROM_PUSH = "is_from_push";
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PUSHBOTS_OPENED_COLD_START = "pushbots_opened_cold_start";

    private boolean firstLoad = true;
    private ViewPager pager;
    private MyFragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_homepage);
        pager = findViewById(R.id.pager);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            openFromPush(intent.getIntExtra(EXTRA_POST_ID, NotificationManager.NOT_SET_POST_ID_VALUE),
                    intent.getStringExtra(EXTRA_URL));
        }

        final Context context = getApplicationContext();
        new Thread(() -> {
            CommonFunctions.getSettings(context);
            // Over 10 minutes after the last update the stored posts (but favourites) go, so the tabs download anew.
            if (CommonFunctions.hasInternet(context) && CommonFunctions.shouldUpdatePostList()) {
                CommonFunctions.clearPostsExceptFavorites(context);
                CommonFunctions.saveLastPostListUpdateTime();
            }
            CategoryPage page = null;
            try {
                page = CommonFunctions.getAllForLeftMenu(context).getCategoryPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (page == null || page.getList_categories() == null) {
                page = CommonFunctions.getAllForLeftMenuFromDB(context);
            }
            final CategoryPage result = page;
            runOnUiThread(() -> showCategories(result));
        }).start();
    }

    private void showCategories(CategoryPage page) {
        if (isFinishing()) return;
        if (page == null || page.getList_categories() == null) {
            Toast.makeText(this, R.string.homepage_no_content, Toast.LENGTH_LONG).show();
            return;
        }
        boolean reverse = SettingsUtils.getSettingsPreference(this).getBoolean("rtl_text_enable", false);
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), page, reverse, this);
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        AdPlace banner = new AdPlace((ViewGroup) findViewById(R.id.ad_banner));
        CommonFunctions.insertAd(this, this, banner, EventsTracker.AdPosition.BOTTOM, false, () -> !isFinishing());
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager.setNotificationOpenedListener(this);
        // Pages that did not load, or whose view mode changed, are rebuilt.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        OneSignalNotificationOpenedHandler.removeListener(this);
        PushBotsNotificationOpenedHandler.removeListener(this);
    }

    @Override
    public void onOpenedFromPush(final int postId, final String postUrl) {
        runOnUiThread(() -> openFromPush(postId, postUrl));
    }

    /** Opens the post with this id (the id wins) or else the url; does nothing when neither is set. */
    private void openFromPush(int postId, String postUrl) {
        Intent intent = new Intent(this, ArticleActivity.class);
        if (postId != NotificationManager.NOT_SET_POST_ID_VALUE) {
            Post post = CommonFunctions.getPostFromDB(this, postId);
            if (post == null) {
                // Not stored yet: the article screen fetches the content by id.
                post = new Post();
                post.id = postId;
            }
            intent.putExtra(ArticleActivity.EXTRA_POST, post);
        } else if (postUrl != null && !postUrl.isEmpty()) {
            intent.putExtra(ArticleActivity.EXTRA_URL, postUrl);
        } else {
            return;
        }
        startActivity(intent);
    }

    @Override
    public boolean getFirstLoad() {
        return firstLoad;
    }

    @Override
    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }
}
