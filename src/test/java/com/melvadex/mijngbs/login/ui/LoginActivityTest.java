/*
 * Runs LoginActivity against a stub portal started once for the class. A five-digit pin starts the
 * login by itself. A good pin leads to the permission screen with the portal's web URL and a fresh
 * token. Every kind of failure ends in a dialog titled mijnPortaal, with the progress dialog
 * already gone. The helpers build the activity, fill its two fields, and wait for that dialog to
 * read its message.
 */
package com.melvadex.mijngbs.login.ui;

import static host.TestPortal.await;
import static host.TestPortal.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import app.common.core.util.ProgressHelper;
import app.net.ApiService;
import app.net.LoginRequestHelper;
import app.net.ServiceFactory;

import com.melvadex.mijngbs.R;
import com.melvadex.mijngbs.login.models.LoginRequest;
import com.melvadex.mijngbs.permission.PermissionActivity;
import com.melvadex.mijngbs.webapp.ui.WebAppActivity;

import host.StubPortal;
import host.TestPortal;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static StubPortal portal;

    @BeforeClass
    public static void startPortal() throws Exception {
        // All tests in the class share one portal, so its request count and token maps carry over
        // between tests.
        portal = TestPortal.startAsApi();
    }

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private LoginActivity type(String username, String pin) {
        LoginActivity activity = open();
        activity.usernameField.setText(username);
        // The pin is set last because a complete pin starts the login at once, using whatever
        // username is already filled in.
        activity.pinField.setText(pin);
        return activity;
    }

    private String dialogMessage() throws InterruptedException {
        // The lambda returns the dialog only once the latest one is showing with the title
        // mijnPortaal, and null until then, so other dialogs are passed over.
        AlertDialog dialog = await(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest.isShowing() && "mijnPortaal".equals(String.valueOf(shadowOf(latest).getTitle())) ? latest : null;
        });
        // By the time the error dialog shows, ProgressHelper.hide must have run and cleared the
        // shared field.
        assertNull(ProgressHelper.progressDialog);
        // Dismissed so that the next check in the same test waits for a new dialog instead of
        // matching this one.
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    private int circleDrawable(LoginActivity activity, int id) {
        // The resource a circle's background was created from shows whether the circle is filled
        // or empty.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void goodPinOpensThePermissionScreenAndTheUsernameIsKept() throws Exception {
        LoginActivity activity = type("demo", "12345");
        Intent intent = nextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        // The web URL comes from the stub portal's answer and points to /app/ on its mock server.
        assertEquals(portal.server.url("/app/").toString(), intent.getStringExtra("web_url"));
        // The token passed on is one the portal issued for demo, found in its map of login tokens.
        assertEquals("demo", portal.loginTokens.get(intent.getStringExtra("token")));
        assertTrue(activity.isFinishing());

        // A fresh LoginActivity fills in the username that this login saved.
        assertEquals("demo", open().usernameField.getText().toString());
    }

    @Test
    public void grantedPermissionsOpenTheWebApp() throws Exception {
        // With camera and storage already granted, the permission screen is skipped and the web
        // app opens directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        type("demo", "12345");
        assertEquals(WebAppActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failuresShowTheirMessageInADialog() throws Exception {
        LoginActivity activity = type("demo", "99999");
        assertEquals("De pincode is onjuist.", dialogMessage());
        // A wrong pin clears the pin field, and the fifth circle goes back to dark gray.
        assertEquals("", activity.pinField.getText().toString());
        assertEquals(R.drawable.circle_darkgray, circleDrawable(activity, R.id.circle5));

        // an unknown user is answered with an error body
        type("niemand", "12345");
        assertEquals("Onbekende gebruikersnaam.", dialogMessage());

        // error bodies that are no login response: an empty one and a web page
        signInAt(portal.server.url("/elders/"), type("demo", ""));
        assertTrue(dialogMessage().contains("End of input"));
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(502).setBody("<html>Bad Gateway</html>"));
        signInAt(server.url("/"), type("demo", ""));
        // A 502 HTML page fails at its first character, because a login answer must begin with a
        // JSON object.
        assertTrue(dialogMessage().contains("BEGIN_OBJECT"));

        server.shutdown();
        // Once the server is shut down the connection is refused, and that error message names the
        // port.
        signInAt(server.url("/"), type("demo", ""));
        assertTrue(dialogMessage().contains(String.valueOf(server.getPort())));
    }

    private void signInAt(HttpUrl url, LoginActivity activity) {
        // Copies ServiceFactory's retrofit with only the base URL changed, so the same converter
        // reads the answer and the activity's normal result handling runs.
        LoginRequestHelper.enqueueLogin(ServiceFactory.retrofit.newBuilder().baseUrl(url).build()
                .create(ApiService.class).signIn(new LoginRequest()), activity);
    }

    @Test
    public void blockedUserGetsTheInlineMessageAndDisabledFields() throws Exception {
        LoginActivity activity = type("geblokkeerd", "54321");
        // The block answer arrives asynchronously, so the test waits for the username field to be
        // disabled before checking the rest.
        await(() -> !activity.usernameField.isEnabled());
        assertFalse(activity.pinField.isEnabled());
        assertTrue(activity.blockMsgView.getText().toString().contains("geblokkeerd"));
    }

    @Test
    public void enterChecksTheFieldsAndTheCirclesFollowThePin() {
        int requests = portal.server.getRequestCount();
        // Three digits fill the first three circles blue and leave the fourth dark gray.
        LoginActivity activity = type("", "123");
        assertEquals(R.drawable.circle_blue, circleDrawable(activity, R.id.circle3));
        assertEquals(R.drawable.circle_darkgray, circleDrawable(activity, R.id.circle4));

        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        activity.onKeyUp(KeyEvent.KEYCODE_ENTER, enter);
        // Enter with an empty username only shows the username toast.
        assertEquals(activity.getString(R.string.enter_username), ShadowToast.getTextOfLatestToast());
        activity.pinField.setText("12345");
        // Completing the pin with no username shows a second toast instead of sending anything,
        // which the unchanged request count confirms below.
        assertEquals(2, ShadowToast.shownToastCount());

        activity.pinField.setText("1234");
        activity.usernameField.setText("demo");
        activity.onKeyUp(KeyEvent.KEYCODE_ENTER, enter);
        // A four-digit pin is incomplete, so Enter asks for the password even when a username is
        // given.
        assertEquals(activity.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, portal.server.getRequestCount());
    }
}
