/*
 * Adds only the new email to DeviceForm's token, device and serial.
 */
package com.midatix.sdk.transfer;

/**
 * Body of oauth/email-change: the session's token, the device and the new email.
 */
public class EmailChgForm extends DeviceForm {
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
