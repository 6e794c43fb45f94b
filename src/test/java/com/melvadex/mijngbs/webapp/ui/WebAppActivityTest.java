/*
 * Tests WebAppActivity's WebView. The first load goes to the action URL if one is given and to the
 * web URL otherwise. The WebToken header is sent only to URLs with the web app's origin. The tests
 * also cover a link that returns to the login, the progress dialog that follows page loads, Back
 * moving through history before closing, and a picked file reaching the page's callback through
 * the activity's result.
 */
package com.melvadex.mijngbs.webapp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import app.common.core.util.ProgressHelper;

import com.melvadex.mijngbs.login.ui.LoginActivity;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebAppActivityTest {

    private static final String WEB_URL = "https://portal.example/app/";

    private WebAppActivity open(String actionUrl) {
        // Every test passes token t1, so the header value checked is always t1.
        Intent intent = new Intent().putExtra("web_url", WEB_URL).putExtra("token", "t1");
        if (actionUrl != null) {
            intent.putExtra("action_url", actionUrl);
        }
        return Robolectric.buildActivity(WebAppActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(WebAppActivity activity) {
        return shadowOf(activity.webView);
    }

    private static Map<String, String> headers(WebAppActivity activity) {
        // The headers given with the most recent loadUrl call; the empty checks below show when a
        // load carried none.
        return web(activity).getLastAdditionalHttpHeaders();
    }

    @Test
    public void loadsTheWebAppWithTheTokenHeader() {
        WebAppActivity activity = open(null);
        assertEquals(WEB_URL, web(activity).getLastLoadedUrl());
        assertEquals(Collections.singletonMap("WebToken", "t1"), headers(activity));
    }

    @Test
    public void actionUrlAndLinksGetTheHeaderOnlyOnTheWebAppsHost() {
        WebAppActivity activity = open("https://portal.example/app/bericht?id=4");
        // The action URL replaces the web URL as the first page loaded.
        assertEquals("https://portal.example/app/bericht?id=4", web(activity).getLastLoadedUrl());
        assertEquals("t1", headers(activity).get("WebToken"));
        // another scheme is another origin
        assertTrue(headers(open("http://portal.example/app/")).isEmpty());

        WebViewClient client = web(activity).getWebViewClient();
        // Returning true means the activity loads the link itself, here without the header,
        // because the host differs.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://elders.example/info"));
        assertEquals("https://elders.example/info", web(activity).getLastLoadedUrl());
        assertTrue(headers(activity).isEmpty());
        // Back on the web app's host, the header is sent again.
        client.shouldOverrideUrlLoading(activity.webView, "https://portal.example/app/rooster");
        assertEquals("t1", headers(activity).get("WebToken"));
    }

    @Test
    public void secondButtonLinkGoesBackToLogin() {
        WebAppActivity activity = open(null);
        // The webview_second_button query parameter makes the link open the login and close the
        // web app instead of loading a page.
        web(activity).getWebViewClient().shouldOverrideUrlLoading(activity.webView, WEB_URL + "?webview_second_button=1");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressShowsWhileAPageLoads() {
        WebAppActivity activity = open(null);
        WebViewClient client = web(activity).getWebViewClient();
        client.onPageStarted(activity.webView, WEB_URL, null);
        // onPageStarted shows the shared progress dialog, and onPageFinished hides it and leaves
        // the static field null.
        assertTrue(ProgressHelper.progressDialog.isShowing());
        client.onPageFinished(activity.webView, WEB_URL);
        assertNull(ProgressHelper.progressDialog);
    }

    @Test
    public void backGoesBackInTheViewThenClosesTheApp() {
        WebAppActivity activity = open(null);
        // Two history entries let the first Back go back one page inside the WebView.
        web(activity).pushEntryToHistory(WEB_URL);
        web(activity).pushEntryToHistory(WEB_URL + "rooster");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // onKeyUp returns true because the WebView went back, and the activity stays open.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With no earlier page left, the next Back finishes the activity.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedFileGoesToThePagesFileInput() {
        WebAppActivity activity = open(null);
        Uri[][] received = new Uri[1][];
        // The one-slot array lets the lambda store what the page's callback receives.
        ValueCallback<Uri[]> callback = uris -> received[0] = uris;
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        WebChromeClient chrome = web(activity).getWebChromeClient();
        // FileChooserParams is abstract, so the test supplies one whose createIntent returns the
        // known chooser intent.
        chrome.onShowFileChooser(activity.webView, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return chooser; }
        });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for a result with exactly the intent that the params created.
        assertEquals(chooser, started.intent);

        Uri photo = Uri.parse("content://media/foto.jpg");
        // The callback fires only if the activity passes this result on to
        // AdvancedWebView.onActivityResult.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, received[0]);
    }
}
