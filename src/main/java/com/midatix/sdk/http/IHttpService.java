/*
 * Retrofit interface for the auth, SMS and device endpoints. Paths are relative and resolve
 * against the builder's base URL. Gson serializes @Body forms to JSON and parses each reply into a
 * Resp with a typed data field.
 */
package com.midatix.sdk.http;

import com.midatix.sdk.transfer.DeviceForm;
import com.midatix.sdk.transfer.EmailChgForm;
import com.midatix.sdk.transfer.ForgotPwdForm;
import com.midatix.sdk.transfer.LoginForm;
import com.midatix.sdk.transfer.MobileChgForm;
import com.midatix.sdk.transfer.RegForm;
import com.midatix.sdk.transfer.ResetPwdForm;
import com.midatix.sdk.transfer.Resp;
import com.midatix.sdk.transfer.UserProfile;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface IHttpService {

    //oauth
    @POST("oauth/login")
    Call<Resp<UserProfile>> login(@Body LoginForm loginForm);

    @POST("oauth/register")
    Call<Resp<UserProfile>> register(@Body RegForm regForm);

    /**
     * This method and the next share the same path and body type; they differ only in the data
     * type Gson parses the reply into, String here and UserProfile below.
     */
    @POST("oauth/mobile-register")
    Call<Resp<String>> mobile_register_verify(@Body RegForm regForm);

    @POST("oauth/mobile-register")
    Call<Resp<UserProfile>> mobile_register_commit(@Body RegForm regForm);

    @PUT("oauth/mobile-change")
    Call<Resp<String>> mobile_change(@Body MobileChgForm form);

    @PUT("oauth/email-change")
    Call<Resp<Void>> email_change(@Body EmailChgForm form);

    @FormUrlEncoded //记得添加
    @PUT("oauth/logout")
    Call<Resp<Void>> logout(@Field("accessToken")String accessToken);

    /**
     * ForgotPwdAction sends this twice with the same form: once for the SMS and once to commit.
     */
    @PUT("oauth/forgot-password")
    Call<Resp<String>> forgot_pwd(@Body ForgotPwdForm form);

    @PUT("oauth/reset-password")
    Call<Resp<Void>> reset_pwd(@Body ResetPwdForm form);

    //sms
    @FormUrlEncoded
    @POST("sms/send")
    Call<Resp<Void>> send_sms(@Field("smsType") String smsType
            , @Field("mobileNo") String mobileNo);

    @FormUrlEncoded
    @POST("sms/checkout")
    Call<Resp<Void>> send_checkout_sms(@Field("smsType") String smsType
            , @Field("mobileNo") String mobileNo, @Field("verificationCode") String verifyCode);

    //device
    @POST("device")
    Call<Resp<Void>> bind_device(@Body DeviceForm deviceForm);


}
