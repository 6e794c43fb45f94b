/*
 * Request body for push registration; Gson writes the field names as the JSON keys fcm_token and
 * device_info.
 */
package com.melvadex.mijngbs.helpers.models;

/**
 * A push token with the device it belongs to
 */
public class TokenRequest {

    private String fcm_token;
    private DeviceInfo device_info;

    public TokenRequest(String fcm_token, DeviceInfo device_info) {
        this.fcm_token = fcm_token;
        this.device_info = device_info;
    }
}
