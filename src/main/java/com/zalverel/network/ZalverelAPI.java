/*
 * Talks to the site's plugin endpoints through one blocking helper, get. It runs a synchronous
 * OkHttp call and throws IOException on any non-2xx status, so the methods that use it must run
 * off the main thread. pluginsUrl and postsUrl build the request urls from
 * SettingsUtils.getPluginsUrl(). JSON bodies become Category, Page, URL and Post objects, and
 * JSONException is rethrown as IOException so callers catch one type. getPostContent and
 * getUrlContent instead log the failure and return null.
 */
package com.zalverel.network;

import android.content.Context;
import android.util.Log;

import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.DownloadedCategoryPage;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.object.URL;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.utils.SettingsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** HTTP client for the site's plugin API under SettingsUtils.getPluginsUrl(). */
public class ZalverelAPI {
    private static final String TAG = ZalverelAPI.class.getSimpleName();

    /**
     * One client serves every call, so its connection pool is shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** Adds the site's categories, pages and urls (from /menu) to catPage. */
    public DownloadedCategoryPage getAllCategoriesPages(Context context, CategoryPage catPage) throws IOException {
        try {
            // The body must be an object with categories, pages and urls arrays. A missing key or
            // field throws, and entries already appended to catPage stay there.
            JSONObject menu = new JSONObject(get(SettingsUtils.getPluginsUrl() + "/menu"));

            JSONArray categories = menu.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject c = categories.getJSONObject(i);
                // A JSON null parent becomes a null parentSlug.
                String parent = c.isNull("parent") ? null : c.getString("parent");
                Category category = new Category(c.getString("name"), c.getString("slug"), parent, Category.CATEGORY_FIELDS.LIST_TYPE_MENU);
                category.id = c.getInt("id");
                catPage.getList_categories().add(category);
            }

            JSONArray pages = menu.getJSONArray("pages");
            for (int i = 0; i < pages.length(); i++) {
                JSONObject p = pages.getJSONObject(i);
                // A null title becomes an empty string; the url field is required.
                Page page = new Page(p.getInt("id"), p.isNull("title") ? "" : p.getString("title"), Page.POST_FIELDS.LIST_TYPE_MENU);
                page.url = p.getString("url");
                catPage.getList_pages().add(page);
            }

            JSONArray urls = menu.getJSONArray("urls");
            for (int i = 0; i < urls.length(); i++) {
                JSONObject u = urls.getJSONObject(i);
                catPage.getList_urls().add(new URL(u.getString("url"), u.getString("title")));
            }
        } catch (JSONException e) {
            throw new IOException("Bad menu from the site", e);
        }
        // Kept for offline starts; the post download also looks its category up there.
        CommonFunctions.storeCatPageInDb(catPage, context);
        return new DownloadedCategoryPage(catPage);
    }

    public List<Post> getPostsByCategorySlug(String slug, Integer page) throws IOException {
        // Example: slug "news" and page 2 give the plugins url + "/posts?page=2&category=news",
        // with the values url-encoded.
        return getPosts(postsUrl("/posts", page).addQueryParameter("category", slug).build());
    }

    public List<Post> getAllPosts(Context context, Integer page) throws IOException {
        return getPosts(postsUrl("/posts", page).build());
    }

    public List<Post> getPostsBySearch(String search, Integer page) throws IOException {
        return getPosts(postsUrl("/search", page).addQueryParameter("q", search).build());
    }

    /** The post's html content, or null on failure. */
    public String getPostContent(Post post) {
        try {
            // Any failure, including a bad site url, is logged and becomes null.
            return get(pluginsUrl("/post").addQueryParameter("id", String.valueOf(post.id)).build().toString());
        } catch (Exception e) {
            Log.e(TAG, "Error getting the content of post " + post.id + ": " + e);
            return null;
        }
    }

    /** The body at url, or null on failure. */
    public String getUrlContent(String url) {
        try {
            return get(url);
        } catch (Exception e) {
            Log.e(TAG, "Error getting " + url + ": " + e);
            return null;
        }
    }

    /** url is the plugin url (root url + SettingsUtils.getPluginUrl()). */
    public String getPluginVersion(String url) throws IOException, JSONException {
        // The body must be a JSON object with a string version field.
        return new JSONObject(get(url + "/version")).getString("version");
    }

    private static HttpUrl.Builder pluginsUrl(String path) throws IOException {
        HttpUrl url = HttpUrl.parse(SettingsUtils.getPluginsUrl() + path);
        // HttpUrl.parse returns null for text that is not a valid http or https url.
        if (url == null)
            throw new IOException("Bad site url " + SettingsUtils.getPluginsUrl());
        return url.newBuilder();
    }

    private static HttpUrl.Builder postsUrl(String path, Integer page) throws IOException {
        HttpUrl.Builder builder = pluginsUrl(path);
        // A null page leaves the page parameter out.
        if (page != null)
            builder.addQueryParameter("page", String.valueOf(page));
        return builder;
    }

    private static List<Post> getPosts(HttpUrl url) throws IOException {
        try {
            // The body must be a JSON array of post objects; an empty array gives an empty list.
            JSONArray array = new JSONArray(get(url.toString()));
            List<Post> posts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                posts.add(new Post(array.getJSONObject(i)));
            }
            return posts;
        } catch (JSONException e) {
            throw new IOException("Bad posts from " + url, e);
        }
    }

    private static String get(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response, freeing its connection after the body is read.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful())
                throw new IOException("HTTP " + response.code() + " for " + url);
            // The whole body is read into memory as one string.
            return response.body().string();
        }
    }
}
