/*
 * Package-private contract for the account operations that UserSDK implements; each method starts
 * an asynchronous request and reports through the callback, typed by the Resp data returned on
 * success.
 */
package com.midatix.sdk;

import com.midatix.sdk.http.ICallback;
import com.midatix.sdk.transfer.EmailChgForm;
import com.midatix.sdk.transfer.LoginForm;
import com.midatix.sdk.transfer.RegForm;
import com.midatix.sdk.transfer.ResetPwdForm;
import com.midatix.sdk.transfer.UserProfile;

interface IUserInterface {

    void login(LoginForm loginForm, ICallback<UserProfile> callback);

    void register(RegForm regForm, ICallback<UserProfile> callback);

    void logout(String accessToken, ICallback<Void> callback);

    void modifyEmail(EmailChgForm emailForm, ICallback<Void> callback);

    void resetPassword(ResetPwdForm resetPwdForm, ICallback<Void> callback);

}
