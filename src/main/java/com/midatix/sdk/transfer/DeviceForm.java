/*
 * A write-only bean: the caller fills the token, device name and serial through the setters, and
 * EmailChgForm and ResetPwdForm extend it with their own fields.
 */
package com.midatix.sdk.transfer;

/**
 * Body of device on the device host: the session's token and the device to bind, all set by the
 * caller.
 */
public class DeviceForm {
    private String accessToken;
    private String device;
    private String serial;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
