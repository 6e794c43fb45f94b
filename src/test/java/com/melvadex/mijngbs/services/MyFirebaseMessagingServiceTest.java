/*
 * Tests push handling against the stub portal. A message given to the service as intent extras
 * becomes a notification on its channel. Tapping it opens the login, and logging in carries the
 * action page on to the permission screen. LoginActivity takes the action URL from a later intent,
 * preferring the action_url extra over the data URI. The push token is sent to the portal at
 * login, and again when the service is given a new token.
 */
package com.melvadex.mijngbs.services;

import static host.TestPortal.await;
import static host.TestPortal.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.gson.JsonObject;
import com.melvadex.mijngbs.login.ui.LoginActivity;
import com.melvadex.mijngbs.permission.PermissionActivity;

import host.StubPortal;
import host.TestPortal;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    static StubPortal portal;

    @BeforeClass
    public static void startPortal() throws Exception {
        portal = TestPortal.startAsApi();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification deliver(Intent intent) {
        // The service handles the intent directly, and the intent's extras carry the title,
        // message and action page.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        List<Notification> notifications = shadowOf(notificationManager()).getAllNotifications();
        // The newest notification is the last one in the list.
        return notifications.get(notifications.size() - 1);
    }

    private static LoginActivity logIn(Intent intent) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        activity.usernameField.setText("demo");
        // The pin is set last, so the login starts with the username already filled in.
        activity.pinField.setText("12345");
        return activity;
    }

    @Test
    public void messageBecomesANotificationWhoseTapOpensTheActionPageAfterLogin() throws Exception {
        Notification notification = deliver(new Intent().putExtra("title", "Nieuw bericht")
                .putExtra("message", "Je hebt een bericht van school").putExtra("action_page", "https://portal.example/app/bericht"));
        assertEquals("Nieuw bericht", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Je hebt een bericht van school", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("com.example.notify.ANDROID", notification.getChannelId());
        // The channel must exist on the manager before its notifications can show, so the service
        // creates it when posting.
        assertNotNull(notificationManager().getNotificationChannel("com.example.notify.ANDROID"));

        // Sending the content intent starts LoginActivity with the action_url extra that
        // NotificationBuilder added.
        notification.contentIntent.send();
        Intent tapped = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), tapped.getComponent().getClassName());
        logIn(tapped);
        Intent next = nextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        // The action page comes through the login unchanged and reaches the permission screen.
        assertEquals("https://portal.example/app/bericht", next.getStringExtra("action_url"));
    }

    @Test
    public void messageWithoutKeysPostsEmptyTexts() {
        Notification notification = deliver(new Intent().putExtra("other", "x"));
        // Missing title and message keys give empty texts rather than null.
        assertEquals("", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void laterIntentOrItsDataUriGivesTheActionUrl() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // A later intent with only a data URI sets actionUrl from that URI.
        login.newIntent(new Intent().setData(Uri.parse("https://portal.example/app/rooster")));
        assertEquals("https://portal.example/app/rooster", login.get().actionUrl);
        // When both are present, the action_url extra wins over the data URI.
        login.newIntent(new Intent().putExtra("action_url", "https://portal.example/app/cijfers").setData(Uri.parse("https://portal.example/app/x")));
        assertEquals("https://portal.example/app/cijfers", login.get().actionUrl);
    }

    @Test
    public void pushTokenIsRegisteredAtLoginAndWhenItChanges() throws Exception {
        // The class shares one portal and other tests log in as demo too, so the map is cleared
        // before the login to make the wait below meaningful.
        portal.pushTokens.clear();
        logIn(new Intent());
        // Registration is asynchronous, so the test waits until the portal has stored a token
        // under the user of the login token.
        JsonObject registered = await(() -> portal.pushTokens.get("demo"));
        // The device_modal key carries Build.MODEL, as setToken fills it.
        assertEquals(Build.MODEL, registered.getAsJsonObject("device_info").get("device_modal").getAsString());

        // Starting the service with the new-token action and a token extra leads to a second
        // registration, which replaces demo's stored fcm_token.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .putExtra("token", "nieuw-token")).create().startCommand(0, 1);
        await(() -> "nieuw-token".equals(portal.pushTokens.get("demo").get("fcm_token").getAsString()));
    }
}
