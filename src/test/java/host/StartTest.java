/*
 * Runs the whole app start under Robolectric against a StubPortal and checks where it ends: a
 * login that reaches the web app and registers a push token, and a maintenance status that stops
 * on an alert. AppHost drives the screens and records printed lines, and StubPortal records the
 * login and push tokens that the app sent.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.gson.JsonObject;
import com.melvadex.mijngbs.home.AlertNew;
import com.melvadex.mijngbs.webapp.ui.WebAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLogsInToTheWebAppAndRegistersThePushToken() throws Exception {
        StubPortal portal = TestPortal.start();
        // The PIN goes onto the login screen once, and not_now_btn is clicked on the first screen
        // that has it.
        AppHost host = new AppHost().typing("demo", "12345").clicking("not_now_btn");
        host.launch();

        // Indexes count every printed line, including dialogs, toasts, typing and clicks, so any
        // new line before these screens shifts them.
        assertTrue(host.printed.toString(), host.printed.get(2).startsWith("screen LoginActivity"));
        assertTrue(host.printed.toString(), host.printed.get(5).startsWith("screen PermissionActivity"));
        // The cast fails the test with ClassCastException unless the run ended on WebAppActivity.
        ShadowWebView page = shadowOf(((WebAppActivity) host.current).webView);
        // This is the webUrl that StubPortal's successful sign-in answer gives.
        assertEquals(portal.server.url("/app/").toString(), page.getLastLoadedUrl());
        // The WebToken header must be a login token that StubPortal issued to demo.
        assertEquals("demo", portal.loginTokens.get(page.getLastAdditionalHttpHeaders().get("WebToken")));
        JsonObject pushToken = portal.pushTokens.get("demo");
        // FirebaseMessaging hands out a random UUID, so only a non-empty token is checked.
        assertTrue(pushToken.get("fcm_token").getAsString().length() > 0);
        assertTrue(pushToken.getAsJsonObject("device_info").get("device_os").getAsString().startsWith("Android"));
    }

    @Test
    public void maintenanceShowsTheServersMessage() throws Exception {
        // Every "up" string in the copied data becomes "maintenance". No login is given, so the
        // run stops at the first quiet screen.
        TestPortal.start("\"up\"", "\"maintenance\"");
        AppHost host = new AppHost();
        host.launch();

        assertEquals(AlertNew.class, host.current.getClass());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Onderhoud", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("onderhoud"));
    }
}
