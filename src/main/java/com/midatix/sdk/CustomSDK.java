/*
 * Keeps an application Context set by initialize and uses it to build Retrofit services of any
 * interface type and to enqueue calls, both through UserSDK's static helpers. initialize must run
 * before createHttpService or request, which otherwise throw IllegalStateException.
 */
package com.midatix.sdk;

import android.content.Context;

import com.midatix.sdk.http.ICallback;
import com.midatix.sdk.transfer.Resp;

import retrofit2.Call;

public class CustomSDK {

    private static final class Singleton {
        private static final CustomSDK INSTANCE = new CustomSDK();
    }

    private Context mContext;

    public static CustomSDK instance() {
        return Singleton.INSTANCE;
    }

    public static void initialize(Context ctx) {
        // The application context is stored so the singleton does not hold on to an Activity
        // passed by the caller.
        Singleton.INSTANCE.mContext = ctx.getApplicationContext();
    }

    public <T> T createHttpService(Class<T> clazz, String url) {
        checkContextIsInitialized();
        // Returns null when the manifest metadata lacks app_key or secret_key.
        return UserSDK.createHttpService(mContext, clazz, url);
    }

    /**
     * Throws IllegalStateException if initialize() has not been called, as createHttpService does.
     */
    public <Data> void request(Call<Resp<Data>> call, ICallback<Data> callback) {
        checkContextIsInitialized();
        UserSDK.doEnqueue(call, callback);
    }

    private void checkContextIsInitialized() {
        if(mContext == null) {
            throw new IllegalStateException("Custom SDK is not initialized.");
        }
    }
}
