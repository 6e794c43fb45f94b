/*
 * Plain holder for three device strings (model, name and OS), each with a getter and setter and no
 * checks.
 */
package com.melvadex.mijngbs.helpers.models;

public class DeviceInfo {

    /**
     * All three fields stay null until their setters assign them.
     */
    private String device_modal;
    private String device_name;
    private String device_os;

    public String getDevice_modal() {
        return device_modal;
    }

    public void setDevice_modal(String device_modal) {
        this.device_modal = device_modal;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDeviceOS() {
        return device_os;
    }

    public void setDeviceOS(String device) {
        this.device_os = device;
    }
}
