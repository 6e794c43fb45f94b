/*
 * Runs a page's file input through the host activity. The chrome client keeps the page's callback
 * and starts the chooser intent for a result. The activity must pass its results to
 * onActivityResult, which answers the callback once and clears it. setListener must run before any
 * file input is used, because it installs the chrome client and records the activity that starts
 * the chooser.
 */
package com.melvadex.mijngbs.webapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView whose pages' file inputs open a file chooser; the picked file, or none, goes back to the page
 */
public class AdvancedWebView extends WebView {

    /**
     * onActivityResult uses this code to tell the chooser's result from the activity's other
     * results.
     */
    public static final int REQUEST_CODE_FILE_PICKER = 51426;

    public Activity activity;
    /**
     * The waiting page callback; it is non-null only between a chooser opening and its answer.
     */
    public ValueCallback<Uri[]> fileCallback;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Activity activity, Listener listener) {
        this.activity = activity;
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // An earlier chooser that never answered gets no file
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
                fileCallback = callback;
                AdvancedWebView.this.activity.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_PICKER);
                // Returning true tells the WebView the callback will be answered, either by
                // onActivityResult or by the next chooser.
                return true;
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILE_PICKER && fileCallback != null) {
            Uri[] result = null;
            // A cancelled chooser, or a result with no data URI, answers null. Only the single URI
            // from getData is passed on.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
            fileCallback.onReceiveValue(result);
            // Cleared so that a later chooser does not answer this callback a second time with
            // null.
            fileCallback = null;
        }
    }

    public void onDestroy() {
        destroy();
    }

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }
}
