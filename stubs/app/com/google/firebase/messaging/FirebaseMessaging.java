/*
 * Stand-in for Firebase Cloud Messaging's entry point: without Google's servers the push token is one
 * that this stand-in makes, the same for the whole run of the app.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        // The task is already complete and holds a random UUID, unlike Firebase's server-issued
        // token.
        return Tasks.forResult(token);
    }
}
