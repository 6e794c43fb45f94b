/*
 * Filled by Gson from the login answer; a key the answer leaves out leaves its field false or
 * null, so a missing isSuccess reads as a failure.
 */
package com.melvadex.mijngbs.login.models;

public class LoginResponse {

    private boolean isSuccess;
    private boolean userBlocked;
    private String message;
    private String token;
    private String webUrl;

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public boolean getUserBlocked() {
        return userBlocked;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
