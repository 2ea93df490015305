/*
 * Extends LoginForm with a verification code and its serial; the plain register calls in the tests
 * and the example leave both unset.
 */
package com.midatix.sdk.transfer;

/**
 * Body of oauth/register and of both steps of oauth/mobile-register: the login fields and the
 * verification code with its serial.
 */
public class RegForm extends LoginForm {
    private String verificationCode;
    private String verificationSerial;

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setVerificationSerial(String verificationSerial) {
        this.verificationSerial = verificationSerial;
    }
}
