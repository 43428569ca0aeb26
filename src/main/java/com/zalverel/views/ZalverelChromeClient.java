package com.zalverel.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that lets pages pick files: the callback goes to the ValueCallbackSettable (the
 * activity), the chooser is started from the activity, which delivers the pick in onActivityResult.
 */
public class ZalverelChromeClient extends WebChromeClient {

    public static final int FILE_CHOOSER_REQUEST = 1001;

    private Activity activity;
    private ValueCallbackSettable callbackSettable;

    public ZalverelChromeClient(Activity activity, MLWebView webView, ValueCallbackSettable callbackSettable) {
        this.activity = activity;
        this.callbackSettable = callbackSettable;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        callbackSettable.setValueCallback(filePathCallback);
        Intent intent = fileChooserParams.createIntent();
        try {
            activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST);
        } catch (ActivityNotFoundException e) {
            // Nothing can pick a file: the page gets no file and may ask again.
            callbackSettable.setValueCallback(null);
            filePathCallback.onReceiveValue(null);
        }
        return true;
    }

    public interface ValueCallbackSettable {
        void setValueCallback(ValueCallback<Uri[]> callback);
    }
}
