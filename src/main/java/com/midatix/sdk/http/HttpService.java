/*
 * Package-private client that wraps one IHttpService built against SERVER_URL. The keys are passed
 * in by the caller rather than read from metadata. Each method stamps device identity on forms
 * where it applies, builds a Call and hands it to doAuthEnqueue, which maps outcomes to ICallback
 * codes. The constructor builds the OkHttp client and the Retrofit service at once.
 */
package com.midatix.sdk.http;

import android.content.Context;

import com.midatix.sdk.Define;
import com.midatix.sdk.transfer.DeviceForm;
import com.midatix.sdk.transfer.EmailChgForm;
import com.midatix.sdk.transfer.LoginForm;
import com.midatix.sdk.transfer.RegForm;
import com.midatix.sdk.transfer.ResetPwdForm;
import com.midatix.sdk.transfer.Resp;
import com.midatix.sdk.transfer.UserProfile;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeoutException;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 请求后台认证服务器的服务类
 */

class HttpService {

    static final String TAG = "HttpService";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String ACCEPT = "midatix_api;application/json;v1.0";

    private Context mContext;
    private String mAppKey;
    private String mSecretKey;
    private IHttpService mService;


    public HttpService(Context context, String appKey, String secretKey) {
        mAppKey = appKey;
        mSecretKey = secretKey;
        mContext = context;

        // createService reads mAppKey and mSecretKey through createOkHttpClient, so the
        // assignments above must come first; moving this line earlier would build the interceptor
        // with null keys.
        mService = createService();
    }

    public void login(LoginForm form, ICallback<UserProfile> cb) {
        form.setDevice(android.os.Build.DEVICE);
        form.setSerial(android.os.Build.SERIAL);
        Call<Resp<UserProfile>> loginCall = mService.login(form);
        doAuthEnqueue(loginCall, cb);
    }

    public void register(RegForm form, ICallback<UserProfile> cb) {
        form.setDevice(android.os.Build.DEVICE);
        form.setSerial(android.os.Build.SERIAL);
        Call<Resp<UserProfile>> regCall = mService.register(form);
        doAuthEnqueue(regCall, cb);
    }

    public void email_change(EmailChgForm form, ICallback<Void> cb) {
        form.setDevice(android.os.Build.DEVICE);
        form.setSerial(android.os.Build.SERIAL);
        Call<Resp<Void>> emailCall = mService.email_change(form);
        doAuthEnqueue(emailCall, cb);
    }

    /**
     * The token is sent as a form field; logout, the SMS calls and bind_device do no device
     * stamping.
     */
    public void logout(String accessToken, ICallback<Void> cb) {
        Call<Resp<Void>> logoutCall = mService.logout(accessToken);
        doAuthEnqueue(logoutCall, cb);
    }

    public void reset_pwd(ResetPwdForm form, ICallback<Void> cb) {
        form.setDevice(android.os.Build.DEVICE);
        form.setSerial(android.os.Build.SERIAL);
        Call<Resp<Void>> resetCall = mService.reset_pwd(form);
        doAuthEnqueue(resetCall, cb);
    }

    /**
     * smsType and mobileNo are passed through unchanged as form fields.
     */
    public void send_sms(String smsType, String mobileNo, ICallback<Void> cb) {
        Call<Resp<Void>> smsCall = mService.send_sms(smsType, mobileNo);
        doAuthEnqueue(smsCall, cb);
    }

    public void send_checkout_sms(String smsType, String mobileNo, String verifyCode, ICallback<Void> cb) {
        Call<Resp<Void>> checkoutCall = mService.send_checkout_sms(smsType, mobileNo, verifyCode);
        doAuthEnqueue(checkoutCall, cb);
    }

    /**
     * Goes to SERVER_URL, since this class builds only one service.
     */
    public void bind_device(DeviceForm form, ICallback<Void> cb) {
        Call<Resp<Void>> bindCall = mService.bind_device(form);
        doAuthEnqueue(bindCall, cb);
    }


    <E> void doAuthEnqueue(Call<Resp<E>> call, final ICallback<E> cb) {
        // Successful and HTTP-error responses map the same way as in UserSDK.doEnqueue. On the
        // error path there is no separate EOFException test, so an EOFException, being an
        // IOException, is reported here as ERROR_IO. SocketTimeoutException comes before
        // IOException because it is a subclass of it.
        call.enqueue(new Callback<Resp<E>>() {
            @Override
            public void onResponse(Call<Resp<E>> call, Response<Resp<E>> response) {
                if(response.isSuccessful()) {
                    if(response.body().code == 0) {
                        cb.onSuccess(response.body());
                    } else {
                        cb.onFailure(response.body().code, response.body().desc);
                    }
                } else {
                    cb.onFailure(response.code(), response.message());
                }
            }
            @Override
            public void onFailure(Call<Resp<E>> call, Throwable t) {
                if(t instanceof SocketTimeoutException) {
                    cb.onFailure(ICallback.ERROR_408, "Network connect timeout");
                } else if(t instanceof  IOException) {
                    cb.onFailure(ICallback.ERROR_IO, "Network has been disconnected");
                } else if(t instanceof TimeoutException) {
                    cb.onFailure(ICallback.ERROR_408, "Network connect timeout");
                } else {
                    cb.onFailure(ICallback.INVALID, "invalid error");
                }
            }
        });
    }


    /**
     * Builds a new Retrofit and client on every call; the constructor keeps its result in
     * mService.
     */
    public IHttpService createService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Define.SERVER_URL)
                .client(createOkHttpClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(IHttpService.class);
    }

    /**
     * The interceptor receives this instance's keys, and OkHttp retries failed connections.
     */
    public OkHttpClient createOkHttpClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(new SafeHttpInterceptor(mAppKey, mSecretKey))
                .retryOnConnectionFailure(true)
                .build();
    }

}
