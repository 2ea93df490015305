/*
 * Adds the current and new passwords to DeviceForm's fields; the tests log in with the new one
 * afterwards.
 */
package com.midatix.sdk.transfer;

/**
 * Body of oauth/reset-password: the session's token, the device, the current password and the new
 * one.
 */
public class ResetPwdForm extends DeviceForm {
    private String password;
    private String newPassword;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
