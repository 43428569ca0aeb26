// Stand-in for Google Ad Manager's (DFP) PublisherAdView. It loads nothing from a network: loadAd() reports, on the
// main looper, an error when the ad unit id is empty or no network is connected, and otherwise shows a label naming
// the ad unit id (a tap on it reports the ad opened).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdSize[] adSizes;
    private String adUnitId;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int error = 0;
                if (adUnitId == null || adUnitId.isEmpty()) {
                    error = ERROR_CODE_INVALID_REQUEST;
                } else {
                    ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                    if (info == null || !info.isConnected()) error = ERROR_CODE_NETWORK_ERROR;
                }
                if (error == 0) {
                    TextView label = new TextView(getContext());
                    label.setText("Ad " + adUnitId);
                    label.setOnClickListener(v -> {
                        if (adListener != null) adListener.onAdOpened();
                    });
                    removeAllViews();
                    addView(label);
                }
                if (adListener == null) return;
                if (error == 0) adListener.onAdLoaded();
                else adListener.onAdFailedToLoad(error);
            }
        });
    }
}
