/*
 * Number, password, device name and serial, set by the caller; RegForm extends it, and
 * ForgotPwdForm and MobileChgForm extend RegForm, so all of them carry these four.
 */
package com.midatix.sdk.transfer;

/**
 * Body of oauth/login.
 */
public class LoginForm {
    private String mobileNo;
    private String password;
    private String device;
    private String serial;

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
