/*
 * Shows a post or a bare url in a JavaScript-enabled web view. With a Post it sets the title,
 * fetches the html on a background thread, keeps it in content and loads it against the site root,
 * then fills the ad slots the settings pick. With only a url it loads that url and inserts no ads.
 * Links followed in the page go to openLink instead of navigating. setValueCallback stores a
 * file-chooser callback, which onActivityResult answers once and then clears.
 */
package com.zalverel.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalverel.android.thepause.R;
import com.zalverel.interfaces.IsAddedInteface;
import com.zalverel.object.Post;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.ads.AdPlace;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.views.MLWebView;
import com.zalverel.views.ZalverelChromeClient;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one post (title and content) or one url in a web view. Image links open the gallery with
 * the image links of the content; other links open outside the app. Native ads go above and below
 * the content.
 */
public class ArticleActivity extends BaseFragmentActivity
        implements IsAddedInteface, ZalverelChromeClient.ValueCallbackSettable {

    /** A Post (Serializable). */
    public static final String EXTRA_POST = "post";
    /** A url to show when there is no post. */
    public static final String EXTRA_URL = "url";

    private Post post;
    private MLWebView webView;
    /**
     * Html last loaded for a post, which openLink scans for image links. It is null until the
     * background load finishes and is never set when showing a bare url.
     */
    private String content;
    private ValueCallback<Uri[]> valueCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_article);
        post = (Post) getIntent().getSerializableExtra(EXTRA_POST);
        TextView title = findViewById(R.id.article_title);

        webView = findViewById(R.id.article_content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new FullScreenChromeClient(this, webView, this));
        // Returning true keeps the web view from navigating itself, so the article stays on screen
        // and openLink decides where each link goes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(url);
                return true;
            }
        });

        // Url mode returns early, so no post content is fetched and no ads are inserted.
        if (post == null) {
            title.setVisibility(View.GONE);
            String url = getIntent().getStringExtra(EXTRA_URL);
            if (url != null) webView.loadUrl(url);
            return;
        }

        if (post.title != null) title.setText(Html.fromHtml(post.title));
        final Context context = getApplicationContext();
        new Thread(() -> {
            String content = CommonFunctions.getPostContent(context, post);
            // A null fetch result falls back to the content the Post already carries; if both are
            // null the view stays empty.
            final String html = content != null ? content : post.content;
            runOnUiThread(() -> {
                // The fetch can finish after the screen has closed, and then nothing is loaded.
                if (!isFinishing() && html != null) {
                    this.content = html;
                    // With the site root as base url, relative links and images resolve, so taps
                    // reach openLink as absolute urls.
                    webView.loadDataWithBaseURL(SettingsUtils.getRootUrl(), html, "text/html", "UTF-8", null);
                }
            });
        }).start();

        CommonFunctions.AdPosition adPosition = CommonFunctions.getAdPosition();
        if (adPosition == CommonFunctions.AdPosition.TOP || adPosition == CommonFunctions.AdPosition.BOTH) {
            // The last argument is this activity as IsAddedInteface, so the ad code can call
            // isFragmentAdded before filling the slot. BOTH fills the top and the bottom slot.
            CommonFunctions.insertAd(this, this, new AdPlace((ViewGroup) findViewById(R.id.ad_top)),
                    EventsTracker.AdPosition.TOP, true, this);
        }
        if (adPosition == CommonFunctions.AdPosition.BOTTOM || adPosition == CommonFunctions.AdPosition.BOTH) {
            CommonFunctions.insertAd(this, this, new AdPlace((ViewGroup) findViewById(R.id.ad_bottom)),
                    EventsTracker.AdPosition.BOTTOM, true, this);
        }
    }

    private void openLink(String url) {
        Intent intent;
        // Example: content with href="/a.jpg" and href="/b.png" and a tap on root + "/b.png" give
        // images [root/a.jpg, root/b.png] and position 1, so the gallery opens on the tapped
        // picture.
        if (CommonFunctions.hasImageSuffix(url)) {
            ArrayList<String> images = new ArrayList<>();
            // A stored post keeps only its featured image, so the content's own image links are taken.
            Matcher link = Pattern.compile("href\\s*=\\s*[\"']([^\"']+)[\"']").matcher(content != null ? content : "");
            while (link.find()) {
                // Root-relative hrefs get the root prepended so they match the absolute url
                // reported for a tap. Repeated hrefs are kept once, in order of first appearance.
                String image = link.group(1).startsWith("/") ? SettingsUtils.getRootUrl() + link.group(1) : link.group(1);
                if (CommonFunctions.hasImageSuffix(image) && !images.contains(image)) images.add(image);
            }
            // A tapped image that is missing from the hrefs, for example when content is null, is
            // appended last, so indexOf never returns -1.
            if (!images.contains(url)) images.add(url);
            intent = new Intent(this, ImagePagerActivity.class);
            intent.putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGES, images);
            intent.putExtra(ImagePagerActivity.EXTRA_POSITION, images.indexOf(url));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        try {
            // If no app can handle the intent, the exception is only logged.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setValueCallback(ValueCallback<Uri[]> callback) {
        valueCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ZalverelChromeClient.FILE_CHOOSER_REQUEST && valueCallback != null) {
            // FileChooserParams.parseResult needs a WebView provider, which Robolectric lacks.
            Uri pick = resultCode == RESULT_OK && data != null ? data.getData() : null;
            // A cancelled pick or missing data gives null, which tells the web view the chooser
            // was dismissed. Clearing the field afterwards stops a second delivery.
            valueCallback.onReceiveValue(pick != null ? new Uri[]{pick} : null);
            valueCallback = null;
        }
    }

    @Override
    public boolean isFragmentAdded() {
        // An activity has no added state of its own, so being not yet finishing counts as added.
        return !isFinishing();
    }
}
