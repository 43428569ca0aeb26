// Stand-in for Google Mobile Ads' banner AdView. It loads nothing from a network: loadAd() reports, on the main
// looper, an error when the ad unit id is empty or no network is connected, and otherwise shows a label naming the
// ad unit id (a tap on it reports the ad opened).
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    static final int NO_ERROR = -1;
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int error = loadError(getContext(), adUnitId);
                if (error == NO_ERROR) {
                    TextView label = new TextView(getContext());
                    label.setText("Ad " + adUnitId);
                    if (adSize != null && adSize.height > 0) {
                        label.setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
                    }
                    label.setOnClickListener(v -> {
                        if (adListener != null) adListener.onAdOpened();
                    });
                    removeAllViews();
                    addView(label);
                }
                if (adListener == null) return;
                if (error == NO_ERROR) adListener.onAdLoaded();
                else adListener.onAdFailedToLoad(error);
            }
        });
    }

    /** The error code an ad for this unit gets now, or NO_ERROR when it can load. */
    static int loadError(Context context, String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) return ERROR_CODE_INVALID_REQUEST;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? NO_ERROR : ERROR_CODE_NETWORK_ERROR;
    }
}
