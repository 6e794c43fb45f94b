/*
 * Receives push messages and token updates. A new token is handed to NotificationBuilder. For each
 * data message, the title, message and target page are read under keys taken from string resources
 * and posted as a notification through a NotificationHelper created on first use.
 */
package com.melvadex.mijngbs.services;

import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.melvadex.mijngbs.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.net.NotificationHelper;
import app.common.core.util.AppLogger;
import app.common.core.util.NotificationBuilder;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    public NotificationHelper notificationHelper;
    public int notificationId;
    public NotificationCompat.Builder notificationBuilder;
    public Random random = new Random();

    @Override
    public void onNewToken(String token) {
        Log.d("checkK", "New token received");
        saveToken(token);
    }

    public final void saveToken(String token) {
        NotificationBuilder.setToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Created once per service instance and reused; constructing it also creates the
        // notification channel on API 26 and later.
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper(this);
        }

        Map<String, String> notificationData = remoteMessage.getData();
        AppLogger.log(TAG, notificationData.toString());
        // Missing keys leave empty strings, so the notification is still shown, only with blank
        // text.
        String notifTitle = "", notifMessage = "", actionPage = "";
        if (notificationData.containsKey(getString(R.string.notification_title))) {
            notifTitle = notificationData.get(getString(R.string.notification_title));
        }

        if (notificationData.containsKey(getString(R.string.notification_message))) {
            notifMessage = notificationData.get(getString(R.string.notification_message));
        }

        if (notificationData.containsKey(getString(R.string.action_page))) {
            actionPage = notificationData.get(getString(R.string.action_page));
        }

        Log.d("PushResult", notifTitle);
        Log.d("PushResult", notifMessage);
        Log.d("PushResult", actionPage);

        showNotification(notifTitle, notifMessage, actionPage);
    }

    public final void showNotification(String title, String message, String actionPage) {

        // nextInt(8999) gives 0 to 8998, so ids fall between 1000 and 9998. Distinct ids keep
        // earlier notifications from being replaced, but two messages can draw the same id, and
        // then the later one replaces the first.
        notificationId = random.nextInt(8999) + 1000;

        if (notificationHelper != null) {
            notificationBuilder = notificationHelper.buildNotification(title, message, actionPage);
            notificationHelper.getNotificationManager().notify(notificationId, notificationBuilder.build());
        }
    }
}
