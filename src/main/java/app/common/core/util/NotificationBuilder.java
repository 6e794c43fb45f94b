/*
 * Builds notifications whose tap opens LoginActivity with the action page attached, and sends the
 * push token with the device's details to the portal. build only returns a configured builder;
 * posting it and creating its channel are up to the caller. setToken reads the login token that
 * SessionPrefs holds, which is null before any login, and sends it with the push token. The
 * registration runs asynchronously, and its outcome is only written to the debug log.
 */
package app.common.core.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.melvadex.mijngbs.App;
import com.melvadex.mijngbs.helpers.models.DeviceInfo;
import com.melvadex.mijngbs.helpers.models.TokenRequest;
import com.melvadex.mijngbs.helpers.models.TokenResponse;
import com.melvadex.mijngbs.login.ui.LoginActivity;

import app.main.shared.util.SessionPrefs;
import app.net.ApiService;
import app.net.ServiceFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds the push notifications and registers the push token with the portal
 */
public class NotificationBuilder {

    /**
     * Tapping the notification opens the login, which forwards the action page to the web app
     */
    public static NotificationCompat.Builder build(String title, String body, String actionPage, String channelId) {
        // The application context is used, so a tap works even when no activity is on screen.
        Context context = App.getContext();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("action_url", actionPage);
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP removes
        // a LoginActivity already in the task, and anything above it, before the new one starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The action page's hash is the request code, so actionPage must not be null. Two
        // notifications for the same page share one PendingIntent, and FLAG_UPDATE_CURRENT gives
        // it the newest extras; different pages normally get separate ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, actionPage.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
    }

    /**
     * Registers the push token for the user of the saved login token
     */
    public static void setToken(String token) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDevice_modal(Build.MODEL);
        deviceInfo.setDevice_name(Build.DEVICE);
        deviceInfo.setDeviceOS("Android " + Build.VERSION.RELEASE);
        // Null if no login has been saved yet; it is sent as is.
        String webToken = new SessionPrefs(App.getContext()).getToken();

        ApiService apiService = ServiceFactory.createService(ApiService.class);
        apiService.registerFcmToken(webToken, new TokenRequest(token, deviceInfo)).enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                // Retrofit gives a null body for non-2xx answers, so only the status code is
                // logged then.
                AppLogger.log("registerFcmToken", response.code() + " " + (response.body() != null ? response.body().getMessage() : ""));
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                // A failed call is only logged and is not retried.
                AppLogger.log("registerFcmToken", t.getMessage() + " ");
            }
        });
    }
}
