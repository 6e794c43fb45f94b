/*
 * Answer to the push-token registration; setToken logs its message.
 */
package com.melvadex.mijngbs.helpers.models;

public class TokenResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
