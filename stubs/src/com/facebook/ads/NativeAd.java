// Stand-in for Facebook Audience Network's NativeAd. It loads nothing from a network: loadAd() reports, on the main
// looper, an error when the placement id is empty or no network is connected, and otherwise a loaded ad whose texts
// are plain words naming the placement id and whose icon is a plain colour.
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    private final Context context;
    private final String placementId;
    private AdListener adListener;
    private boolean loaded;
    private final List<View> clickableViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String error = loadError(context, placementId);
                loaded = error == null;
                if (adListener == null) return;
                if (loaded) adListener.onAdLoaded(NativeAd.this);
                else adListener.onError(NativeAd.this, new AdError(error));
            }
        });
    }

    /** Why an ad for this placement cannot load now, or null when it can. */
    static String loadError(Context context, String placementId) {
        if (placementId == null || placementId.isEmpty()) return "No placement id";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? null : "Network Error";
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        return loaded ? "Ad " + placementId : null;
    }

    public String getAdBody() {
        return loaded ? "Text of ad " + placementId : null;
    }

    public String getAdSubtitle() {
        return loaded ? "Sponsored by " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open ad " + placementId : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image(0xFF000000 | placementId.hashCode()) : null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(image == null ? null : new ColorDrawable(image.color));
    }

    public void registerViewForInteraction(View view, List<View> views) {
        unregisterView();
        for (View clickable : views) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) adListener.onAdClicked(NativeAd.this);
                }
            });
            clickableViews.add(clickable);
        }
    }

    public void unregisterView() {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(null);
        }
        clickableViews.clear();
    }

    /** An ad image: here a plain colour. */
    public static class Image {
        final int color;

        Image(int color) {
            this.color = color;
        }
    }
}
