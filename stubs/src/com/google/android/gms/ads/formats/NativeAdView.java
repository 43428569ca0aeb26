// Stand-in for Google Mobile Ads: what the content and install ad views share. They keep the asset views they are
// given; showing an ad puts its image in the media view and reports taps on the ad to its AdListener.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private MediaView mediaView;

    NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void show(final NativeAd ad, NativeAd.Image image) {
        View.OnClickListener click = v -> ad.recordClick();
        setOnClickListener(click);
        if (callToActionView != null) callToActionView.setOnClickListener(click);
        if (mediaView != null) mediaView.setBackground(image.getDrawable());
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }
}
