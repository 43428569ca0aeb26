// Stand-in for Facebook Audience Network's banner AdView. It loads nothing from a network: loadAd() reports, on the
// main looper, an error when the placement id is empty or no network is connected, and otherwise shows a label
// naming the placement id (a tap on it reports a click).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String error = NativeAd.loadError(getContext(), placementId);
                if (error == null) {
                    TextView label = new TextView(getContext());
                    label.setText("Ad " + placementId);
                    label.setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
                    label.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (adListener != null) adListener.onAdClicked(AdView.this);
                        }
                    });
                    removeAllViews();
                    addView(label);
                }
                if (adListener == null) return;
                if (error == null) adListener.onAdLoaded(AdView.this);
                else adListener.onError(AdView.this, new AdError(error));
            }
        });
    }
}
