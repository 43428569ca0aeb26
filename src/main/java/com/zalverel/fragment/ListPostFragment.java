/*
 * Lists one category's posts page by page. onCreateView takes the Category from the arguments,
 * applies the stored view mode, builds the list (with native ads when the settings enable them),
 * registers for download broadcasts and asks for page 1. loadPosts runs the download on the
 * executor and posts the result back to the main thread. There showPosts updates the posts the
 * adapter reads and the page, loading and lastPage flags the scroll listener checks. onDestroyView
 * unregisters the receiver and releases the ad wrapper.
 */
package com.zalverel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalverel.activity.ArticleActivity;
import com.zalverel.android.thepause.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.executor.SerialExecutor;
import com.zalverel.object.Category;
import com.zalverel.object.DownloadedPosts;
import com.zalverel.object.Post;
import com.zalverel.tools.AdPlatform;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.ads.native_ads_list.facebook.FacebookNativeRecyclerAdapterWrapper;
import com.zalverel.utils.IntentUtils;
import com.zalverel.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The posts of one category (the Category in the arguments): title, relative date and, in the
 * extended view, the excerpt. A tap opens the post. The posts are loaded on the shared executor;
 * the progress bar follows the download broadcasts for this category.
 */
public class ListPostFragment extends Fragment {

    public static final String SERIALIZATION = "category";
    public static final String FIRST_LOAD = "first_load";

    /**
     * Set by the pager. A SerialExecutor runs downloads one after another in the order they were
     * submitted.
     */
    private Executor executor;
    private Category category;
    private final List<Post> posts = new ArrayList<>();
    private PostAdapter adapter;
    private FacebookNativeRecyclerAdapterWrapper adWrapper;
    private MaterialProgressBar progress;
    /**
     * Page number of the last non-null response shown; it is 0 before the first one.
     */
    private int page;
    /**
     * True from loadPosts until showPosts, so scrolling cannot ask for the same page twice.
     */
    private boolean loading;
    /**
     * Every response recomputes it. An empty or failed page sets it and stops further paging; a
     * page with posts clears it.
     */
    private boolean lastPage;

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other categories are ignored. TextUtils.equals also treats two null
            // slugs as equal.
            if (TextUtils.equals(intent.getStringExtra(IntentUtils.EXTRA_CATEGORY_SLUG), category.getSlug())) {
                // Only START and STOP are registered, so any action other than START hides the
                // bar.
                boolean started = IntentUtils.ACTION_DOWNLOADING_START.equals(intent.getAction());
                progress.setVisibility(started ? View.VISIBLE : View.GONE);
            }
        }
    };

    public ListPostFragment() {
    }

    public void setExecutor(SerialExecutor executor) {
        this.executor = executor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_list_post, container, false);
        // The same object the pager adapter reads back, so loaded and extended_view reach it.
        category = (Category) getArguments().getSerializable(SERIALIZATION);
        // Read again each time the view is created, so a changed view mode applies when the page
        // is rebuilt.
        category.extended_view = new MySharedPreferences(getContext()).getPreferencesView();
        progress = view.findViewById(R.id.progress);

        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PostAdapter();
        list.setAdapter(wrapWithAds(adapter));
        // Scrolled to its last row, the list appends the next page; a page with no posts ends the paging.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The count comes from the adapter actually set on the list, so with ads wrapped
                // in, the last row may be an ad.
                int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Example: with page 2 shown and the last row visible, page 3 is requested. An
                // empty list never triggers paging.
                if (!loading && !lastPage && !posts.isEmpty() && last == recyclerView.getAdapter().getItemCount() - 1) {
                    loadPosts(page + 1);
                }
            }
        });

        IntentFilter filter = new IntentFilter(IntentUtils.ACTION_DOWNLOADING_START);
        filter.addAction(IntentUtils.ACTION_DOWNLOADING_STOP);
        // Registered on the activity each time the view is created. The unregister in
        // onDestroyView must stay paired with it.
        getActivity().registerReceiver(downloadReceiver, filter);

        // showPosts clears the rows on page 1, so a recreated view does not show the same posts
        // twice.
        loadPosts(1);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(downloadReceiver);
        if (adWrapper != null) adWrapper.release();
    }

    private void loadPosts(final int page) {
        loading = true;
        final Context context = getContext().getApplicationContext();
        final String slug = category.getSlug();
        // A fragment restored by the system gets no executor from the pager.
        Executor runner = executor != null ? executor : AsyncTask.SERIAL_EXECUTOR;
        runner.execute(() -> {
            final DownloadedPosts result = CommonFunctions.getPostsByCategory(context, slug, page, false);
            // Control returns to the main thread because showPosts touches views and the list the
            // adapter reads.
            new Handler(Looper.getMainLooper()).post(() -> showPosts(result, page));
        });
    }

    private void showPosts(DownloadedPosts result, int page) {
        // The bar is hidden whatever the outcome, even when no stop broadcast arrives.
        progress.setVisibility(View.GONE);
        loading = false;
        // A failed download leaves loaded false for the pager to read.
        category.loaded = !result.isFailed();
        // Example: page 3 returning [] sets page to 3 and lastPage to true and adds no rows. A
        // null list leaves page and the rows as they were.
        lastPage = result.getPostList() == null || result.getPostList().isEmpty();
        if (result.getPostList() != null) {
            this.page = page;
            // Page 1 replaces the rows; later pages append to them.
            if (page == 1) posts.clear();
            posts.addAll(result.getPostList());
            adapter.notifyDataSetChanged();
        }
    }

    /** Facebook native ads between the posts, when the settings ask for them. */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> wrapWithAds(RecyclerView.Adapter<RecyclerView.ViewHolder> source) {
        SharedPreferences prefs = SettingsUtils.getSettingsPreference(getContext());
        String unitId = prefs.getString("android_native_ad_unit_id", "");
        // The source adapter is returned unwrapped unless the platform setting matches, a unit id
        // is set and the user is not subscribed. In that case adWrapper stays null and
        // onDestroyView skips release.
        if (!AdPlatform.FB.getSharedPreferencesName().equals(prefs.getString("advertising_platform", ""))
                || unitId.isEmpty() || BaseApplication.shouldDisableAllKindOfAds()) {
            return source;
        }
        FacebookNativeRecyclerAdapterWrapper.Builder builder = FacebookNativeRecyclerAdapterWrapper.builder(getContext())
                .setSingleAdUnitId(unitId);
        int interval = prefs.getInt("android_native_ad_interval", 0);
        // An interval of zero or less keeps the wrapper's own spacing. The wrapper is stored so
        // onDestroyView can release it.
        if (interval > 0) builder.setNoOfDataBetweenAds(interval);
        adWrapper = builder.setAdapter(source).build();
        return adWrapper;
    }

    private class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PostHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Post post = posts.get(position);
            PostHolder postHolder = (PostHolder) holder;
            // Text is set on every bind, as an empty string when the title is null, so a recycled
            // row never shows the previous post's title.
            postHolder.title.setText(post.title != null ? Html.fromHtml(post.title) : "");
            postHolder.date.setText(post.getStr_date());
            boolean showExcerpt = category.extended_view && !TextUtils.isEmpty(post.excerpt);
            // Visibility is set both ways for the same reason. The excerpt's HTML is flattened to
            // plain text and trimmed.
            postHolder.excerpt.setVisibility(showExcerpt ? View.VISIBLE : View.GONE);
            if (showExcerpt) postHolder.excerpt.setText(Html.fromHtml(post.excerpt).toString().trim());
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(v.getContext(), ArticleActivity.class);
                // The whole Post goes into the intent, so the article screen can show the title
                // and fall back to the stored content.
                intent.putExtra(ArticleActivity.EXTRA_POST, post);
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }
    }

    private static class PostHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;
        final TextView excerpt;

        PostHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.post_title);
            date = itemView.findViewById(R.id.post_date);
            excerpt = itemView.findViewById(R.id.post_excerpt);
        }
    }
}
