/*
 * Keeps both values as strings in the private "session" preferences file, and the getters return
 * null when nothing was saved. apply makes a write visible to reads at once and writes it to disk
 * later.
 */
package app.main.shared.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The username and login token of the last successful login
 */
public class SessionPrefs {

    public final SharedPreferences preferences;

    public SessionPrefs(Context context) {
        preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void saveUsername(String username) {
        preferences.edit().putString("username", username).apply();
    }

    public String getUsername() {
        return preferences.getString("username", null);
    }

    public void saveToken(String token) {
        preferences.edit().putString("token", token).apply();
    }

    public String getToken() {
        return preferences.getString("token", null);
    }
}
