/*
 * Adds the session's token to RegForm's number, password, device and verification fields.
 */
package com.midatix.sdk.transfer;

/**
 * Body of both steps of oauth/mobile-change: the fields of RegForm, with the new number as
 * mobileNo, and the session's token.
 */
public class MobileChgForm extends RegForm {
    private String accessToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
