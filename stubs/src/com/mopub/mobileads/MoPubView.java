// Stand-in for MoPub's banner MoPubView. It loads nothing from a network: loadAd() reports, on the main looper, a
// failure when the ad unit id is empty or no network is connected, and otherwise shows a label naming the ad unit
// id (a tap on it reports a click).
package com.mopub.mobileads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {
    private String adUnitId;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MoPubErrorCode error = null;
                if (adUnitId == null || adUnitId.isEmpty()) {
                    error = MoPubErrorCode.MISSING_AD_UNIT_ID;
                } else {
                    ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                    if (info == null || !info.isConnected()) error = MoPubErrorCode.NO_CONNECTION;
                }
                if (error == null) {
                    TextView label = new TextView(getContext());
                    label.setText("Ad " + adUnitId);
                    label.setOnClickListener(v -> {
                        if (bannerAdListener != null) bannerAdListener.onBannerClicked(MoPubView.this);
                    });
                    removeAllViews();
                    addView(label);
                }
                if (bannerAdListener == null) return;
                if (error == null) bannerAdListener.onBannerLoaded(MoPubView.this);
                else bannerAdListener.onBannerFailed(MoPubView.this, error);
            }
        });
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
