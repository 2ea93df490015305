/*
 * Public fields without setters, filled from the reply's data and read directly, as
 * profile.accessToken is.
 */
package com.midatix.sdk.transfer;

/**
 * Reply of login and of both registrations. accessToken is the token that logout, modifyEmail,
 * resetPassword, the mobile change and bindDevice take.
 */
public class UserProfile {
    public String mobileNo;
    public String email;
    public String accessToken;
}
