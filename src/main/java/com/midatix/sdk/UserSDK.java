/*
 * Singleton that builds Retrofit clients for two base URLs, using app_key and secret_key from the
 * app's manifest metadata, and exposes account and device calls. initialize stores the application
 * context and creates each service only once. Each public call checks that state, stamps device
 * identity into its form where it has one, builds a Call on the matching service and passes it to
 * doEnqueue. doEnqueue maps every HTTP result and transport error onto ICallback codes. CustomSDK
 * reuses the static createHttpService and doEnqueue, and the action classes reach the oauth
 * service through getHttpService.
 */
package com.midatix.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.midatix.sdk.http.ICallback;
import com.midatix.sdk.http.IHttpService;
import com.midatix.sdk.http.SafeHttpInterceptor;
import com.midatix.sdk.transfer.DeviceForm;
import com.midatix.sdk.transfer.EmailChgForm;
import com.midatix.sdk.transfer.LoginForm;
import com.midatix.sdk.transfer.RegForm;
import com.midatix.sdk.transfer.ResetPwdForm;
import com.midatix.sdk.transfer.Resp;
import com.midatix.sdk.transfer.UserProfile;
import com.midatix.sdk.utils.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserSDK implements IUserInterface, IDeviceInterface {

    /**
     * Holder idiom: INSTANCE is created the first time Singleton is touched, and JVM
     * class-initialization rules make that creation thread-safe.
     */
    private static final class Singleton {
        private static final UserSDK INSTANCE = new UserSDK();
    }

    /**
     * Targets SERVER_URL for the oauth calls; stays null when the metadata keys are missing.
     */
    private IHttpService  mHttpService;
    /**
     * Targets SERVER_URL_DEVICE for bindDevice; it is built from the same metadata keys, so it is
     * created or missing together with mHttpService.
     */
    private IHttpService  mDeviceHttpService;
    private Context mContext;

    private UserSDK() {
    }

    public static UserSDK instance() {
        return Singleton.INSTANCE;
    }

    /**
     * Synchronized so two concurrent first calls cannot both build services. A later call replaces
     * the context but keeps the services built on the first successful call.
     */
    public static synchronized void initialize(Context ctx) {
        Singleton.INSTANCE.mContext = ctx.getApplicationContext();
        if(Singleton.INSTANCE.mHttpService == null) {
            Singleton.INSTANCE.mHttpService = createHttpService(ctx, Define.SERVER_URL);
        }
        if(Singleton.INSTANCE.mDeviceHttpService == null){
            Singleton.INSTANCE.mDeviceHttpService = createHttpService(ctx,Define.SERVER_URL_DEVICE);
        }

        Singleton.INSTANCE.checkContextIsInitialized();
    }

    private void checkContextIsInitialized() {
        if(mContext == null) {
            throw new IllegalStateException("UserSDK is not initialized.");
        }
    }

    /**
     * Checks the context first, then the service. A null service here means createHttpService
     * found no keys, which is why the message names them.
     */
    private void checkServiceIsCreated(IHttpService service) {
        checkContextIsInitialized();
        if(service == null) {
            throw new IllegalStateException("UserSDK has no app_key or secret_key.");
        }
    }

    /**
     * Returns null before initialize or when the keys are missing, so callers must make sure
     * initialization succeeded.
     */
    public IHttpService getHttpService() {
        return mHttpService;
    }

    @Override
    public void login(LoginForm form, ICallback<UserProfile> callback) {
        // Every public call throws IllegalStateException before initialize(), or when it found no
        // keys.
        checkServiceIsCreated(mHttpService);
        // Overwrites the device and serial fields on the caller's form with this handset's Build
        // values before it is sent.
        form.setDevice(android.os.Build.DEVICE);
        form.setSerial(android.os.Build.SERIAL);
        Call<Resp<UserProfile>> loginCall = mHttpService.login(form);
        doEnqueue(loginCall, callback);
    }

    @Override
    public void register(RegForm regForm, ICallback callback) {
        checkServiceIsCreated(mHttpService);
        regForm.setDevice(android.os.Build.DEVICE);
        regForm.setSerial(android.os.Build.SERIAL);
        Call<Resp<UserProfile>> regCall = mHttpService.register(regForm);
        doEnqueue(regCall, callback);
    }

    @Override
    public void logout(String accessToken,ICallback<Void> callback){
        checkServiceIsCreated(mHttpService);
        Call<Resp<Void>> logoutCall = mHttpService.logout(accessToken);
        doEnqueue(logoutCall,callback);
    }

    @Override
    public void modifyEmail(EmailChgForm form, ICallback<Void> callback) {
        checkServiceIsCreated(mHttpService);
        form.setDevice(android.os.Build.DEVICE);
        form.setSerial(android.os.Build.SERIAL);
        Call<Resp<Void>> emailCall = mHttpService.email_change(form);
        doEnqueue(emailCall, callback);
    }

    @Override
    public void resetPassword(ResetPwdForm form, ICallback<Void> callback) {
        checkServiceIsCreated(mHttpService);
        form.setDevice(android.os.Build.DEVICE);
        form.setSerial(android.os.Build.SERIAL);
        Call<Resp<Void>> resetCall = mHttpService.reset_pwd(form);
        doEnqueue(resetCall, callback);
    }

    @Override
    public void bindDevice(ICallback<Void> callback, DeviceForm deviceForm) {
        // Checks the device service rather than mHttpService, because this is the only call routed
        // to the device base URL.
        checkServiceIsCreated(mDeviceHttpService);

        // The DeviceForm is sent as given, with no device or serial stamping.
        Call<Resp<Void>> bindCall = mDeviceHttpService.bind_device(deviceForm);
        doEnqueue(bindCall, callback);
    }

    /**
     * Reads app_key and secret_key from the manifest metadata and returns null if either is null
     * or empty. When metaData is null, Bundle.EMPTY stands in, so getString yields null and
     * TextUtils.isEmpty rejects it. The keys go to SafeHttpInterceptor on every request, OkHttp
     * retries failed connections, and Gson converts bodies to and from the form and Resp types.
     */
    private static IHttpService createHttpService(Context ctx, String url) {

        ApplicationInfo appInfo = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("medata not setting", e);
        }
        Bundle metaData = appInfo.metaData != null ? appInfo.metaData : Bundle.EMPTY;
        String appKey = metaData.getString("app_key");
        String secretKey = metaData.getString("secret_key");
        if(TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secretKey)) {
            Logger.e("appKey or secretKey is null");
            return null;
        }
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new SafeHttpInterceptor(appKey, secretKey))
                .retryOnConnectionFailure(true)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(httpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(IHttpService.class);
    }
    /**
     * Same steps as the private overload, but it returns a proxy for any Retrofit interface clazz;
     * CustomSDK builds its custom services through this method.
     */
    protected static <T> T createHttpService(Context ctx, Class<T> clazz, String url) {

        ApplicationInfo appInfo = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("medata not setting", e);
        }
        Bundle metaData = appInfo.metaData != null ? appInfo.metaData : Bundle.EMPTY;
        String appKey = metaData.getString("app_key");
        String secretKey = metaData.getString("secret_key");
        if(TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secretKey)) {
            Logger.e("appKey or secretKey is null");
            return null;
        }
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new SafeHttpInterceptor(appKey, secretKey))
                .retryOnConnectionFailure(true)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(httpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(clazz);
    }
    /**
     * Enqueues the call asynchronously and reduces every outcome to one ICallback call. HTTP 200
     * with body code 0 calls onSuccess; HTTP 200 with body code 7 calls onFailure(7, desc); HTTP
     * 404 calls onFailure(404, message). Success therefore depends on the body code being 0, not
     * on ICallback.OK.
     */
    protected static <Data> void doEnqueue(Call<Resp<Data>> call, final ICallback<Data> cb) {
        call.enqueue(new Callback<Resp<Data>>() {
            @Override
            public void onResponse(Call<Resp<Data>> call, Response<Resp<Data>> response) {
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
            public void onFailure(Call<Resp<Data>> call, Throwable t) {
                // EOFException and SocketTimeoutException are subclasses of IOException, so they
                // must be tested first to yield ERROR_500 and ERROR_408 instead of ERROR_IO.
                if(t instanceof EOFException) {
                    cb.onFailure(ICallback.ERROR_500, "500 Server inner exception");
                } else if(t instanceof SocketTimeoutException) {
                    cb.onFailure(ICallback.ERROR_408, "Network connect timeout");
                } else if(t instanceof  IOException) {
                    cb.onFailure(ICallback.ERROR_IO, "Network has been disconnected");
                } else if(t instanceof TimeoutException) {
                    cb.onFailure(ICallback.ERROR_408, "Network connect timeout");
                } else {
                    // Any other throwable is reported as INVALID (-1).
                    cb.onFailure(ICallback.INVALID, "invalid error");
                }
            }
        });
    }
}
