/*
 * Shows a web page's custom view, such as a fullscreen video, over the whole activity window and
 * later removes it. onShowCustomView hides the system bars, puts the view on a black background
 * inside a touch-consuming holder added to the window's decor view, and keeps the view and its
 * callback. onHideCustomView undoes those steps using that saved state. An optional listener is
 * told when fullscreen starts and ends.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.zalverel.views.MLWebView;
import com.zalverel.views.ZalverelChromeClient;

public class FullScreenChromeClient extends ZalverelChromeClient {

    /**
     * Makes the holder fill the decor view and the custom view fill the holder.
     */
    private final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    private Activity mActivity;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private FrameLayout mFullscreenContainer;
    /**
     * Decor view flags saved before entering fullscreen, so onHideCustomView can restore them.
     */
    private int mOriginalSystemUiVisibility;
    private FullScreenListener mListener;

    public FullScreenChromeClient(Activity activity, MLWebView view, ValueCallbackSettable callbackSettable) {
        super(activity, view, callbackSettable);
        mActivity = activity;
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // Shown as by the two-argument handler; requestedOrientation is ignored.
        onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view is shown at a time; a second request is dismissed at once through
        // its own callback.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();

        mOriginalSystemUiVisibility = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);

        mFullscreenContainer = new FullscreenHolder(mActivity);
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), android.R.color.black));
        mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
        mCustomView = view;
        mCustomViewCallback = callback;

        if (mListener != null) {
            mListener.onFullScreenShown();
        }
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // Nothing to undo when no custom view is showing, for example on a second hide call.
        if (mCustomView == null)
            return;

        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();

        decor.setSystemUiVisibility(mOriginalSystemUiVisibility);
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;
        mCustomViewCallback.onCustomViewHidden();

        if (mListener != null) {
            mListener.onFullScreenHidden();
        }
    }

    public void setFullScreenListener(FullScreenListener listener) {
        mListener = listener;
    }

    private static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consumes every touch its children leave unhandled, so touches never fall through to
            // the views under the fullscreen layer.
            return true;
        }

    }

    public interface FullScreenListener {

        void onFullScreenShown();
        void onFullScreenHidden();

    }
}
