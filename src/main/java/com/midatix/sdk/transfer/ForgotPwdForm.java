package com.midatix.sdk.transfer;

/**
 * Body of both steps of oauth/forgot-password: the fields of RegForm, with the new password as
 * password.
 */
public class ForgotPwdForm extends RegForm {
}
