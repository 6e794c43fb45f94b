/*
 * Hosts the web app in an AdvancedWebView with JavaScript enabled. It opens the action URL from
 * its intent if one is set and otherwise the web URL, and every later link loads in the same view
 * through AppWebViewClient. The token from the intent is sent as a header only to pages with the
 * web URL's scheme and host. A link containing the webview_second_button text leaves for the login
 * screen. Lifecycle, back-key and activity-result events are forwarded to the view.
 */
package com.melvadex.mijngbs.webapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvadex.mijngbs.R;
import com.melvadex.mijngbs.login.ui.LoginActivity;

import app.common.core.ui.base.BaseActivity;
import app.common.core.util.AppLogger;
import app.common.core.util.ProgressHelper;

import java.util.HashMap;
import java.util.Map;

public class WebAppActivity extends BaseActivity implements AdvancedWebView.Listener {

    public static final String TAG = WebAppActivity.class.getSimpleName();

    public AdvancedWebView webView;

    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.webview);

        // Everything below depends on the view, so if the layout lacks it nothing is configured or
        // loaded.
        if (webView != null) {

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setUseWideViewPort(true);

            webView.setListener(this, this);
            webView.setWebViewClient(new AppWebViewClient());
            loadInitialUrl(getIntent());
        }
    }

    public final void loadInitialUrl(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("action_url")) {
                String actionUrl = intent.getStringExtra("action_url");
                AppLogger.log(TAG, "This is the Url: " + actionUrl);

                // An empty or null action URL falls through to the web URL.
                if (actionUrl != null && actionUrl.length() > 0) {
                    webView.loadUrl(actionUrl, headersFor(actionUrl));
                    return;
                }
            }
        }

        String webUrl = getIntent().getStringExtra("web_url");
        webView.loadUrl(webUrl, headersFor(webUrl));
    }

    /**
     * Compares the scheme and host case-insensitively against web_url and ignores ports and paths,
     * so any page on that host gets the token. The same host under another scheme, or a relative
     * or host-less URL, gets an empty header map, and with no web_url extra no URL ever gets the
     * header.
     */
    private Map<String, String> headersFor(String url) {
        String webUrl = getIntent().getStringExtra("web_url");
        if (url != null && webUrl != null) {
            Uri target = Uri.parse(url);
            Uri home = Uri.parse(webUrl);
            String host = target.getHost();
            String scheme = target.getScheme();
            if (host != null && scheme != null
                    && host.equalsIgnoreCase(home.getHost())
                    && scheme.equalsIgnoreCase(home.getScheme())) {
                return buildHeaders();
            }
        }
        return new HashMap<>();
    }

    public final Map<String, String> buildHeaders() {
        Map<String, String> headerMap = new HashMap<>();
        // The header name comes from the webtoken string resource, and its value is the token
        // extra, which is null if the intent carried none.
        headerMap.put(getString(R.string.webtoken), getIntent().getStringExtra("token"));

        return headerMap;
    }

    @Override
    public void onDestroy() {
        webView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first walks the page history; only on the first page does it close the whole task
        // with finishAffinity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                finishAffinity();
                return false;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    /**
     * WebViewClient subclass that loads links in the existing WebView, with the token header on the web app's own host;
     * the second button link opens the login screen instead
     */
    public class AppWebViewClient extends WebViewClient {

        /**
         * Both overloads return true, which stops the WebView's own navigation so that each link
         * is reloaded here with headersFor applied. The String form serves older API levels and
         * the request form serves newer ones.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains(getString(R.string.webview_second_button))) {
                openLogin();
            } else {
                view.loadUrl(url, headersFor(url));
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request.getUrl().toString().contains(getString(R.string.webview_second_button))) {
                openLogin();
            } else {
                view.loadUrl(request.getUrl().toString(), headersFor(request.getUrl().toString()));
            }
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            ProgressHelper.show(activity);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ProgressHelper.hide(activity);
        }
    }

    /**
     * CLEAR_TOP removes the screens above an existing login screen in the task, and finish drops
     * this one so back does not reopen the web app.
     */
    public final void openLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
