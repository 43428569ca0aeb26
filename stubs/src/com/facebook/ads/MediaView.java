// Stand-in for Facebook Audience Network's MediaView: shows a loaded native ad's image (a plain colour).
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        NativeAd.Image image = nativeAd.getAdIcon();
        setBackground(image == null ? null : new ColorDrawable(image.color));
    }
}
