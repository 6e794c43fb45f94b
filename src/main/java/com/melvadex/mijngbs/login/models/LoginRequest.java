/*
 * Body of a login call; any field left unset is sent as null.
 */
package com.melvadex.mijngbs.login.models;

public class LoginRequest {

    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
