/*
 * Wraps a Context to create the app's notification channel on Android O and later, and builds
 * notifications that post to that channel. Callers show them through the lazily fetched
 * NotificationManager.
 */
package app.net;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.common.core.util.NotificationBuilder;

public class NotificationHelper extends ContextWrapper {

    public NotificationManager notificationManager;

    public NotificationHelper(Context base) {
        super(base);

        // Channels exist only from API 26, and a notification posted there without a valid channel
        // is not shown, so the constructor creates the channel first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final void createChannel() {
        NotificationChannel androidChannel = new NotificationChannel(
                "com.example.notify.ANDROID",
                "ANDROID CHANNEL",
                NotificationManager.IMPORTANCE_DEFAULT
        );

        androidChannel.enableLights(true);
        androidChannel.enableVibration(true);
        androidChannel.setLightColor(Color.GREEN);
        // Private visibility hides the notification's content on a secure lock screen.
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        androidChannel.setShowBadge(true);

        getNotificationManager().createNotificationChannel(androidChannel);
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    public NotificationCompat.Builder buildNotification(String title, String body, String actionPage) {
        // This channel id must match the one created in createChannel, or notifications on API 26
        // and later have no channel to post to.
        return NotificationBuilder.build(title, body, actionPage, "com.example.notify.ANDROID");
    }
}
