/*
 * Runs one account through its whole life with UserSDK. It puts the keys from system properties
 * into the app's meta-data and initializes the SDK. Then it registers, logs in, changes the email,
 * resets the password, binds the device and logs out. Every step goes through call, which blocks
 * until that step's callback fires or 30 seconds pass, so no two requests overlap and the order
 * holds. The token from login feeds every later form; if login fails, token is null and the later
 * steps still run with it.
 */
package com.midatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.midatix.sdk.UserSDK;
import com.midatix.sdk.http.ICallback;
import com.midatix.sdk.transfer.DeviceForm;
import com.midatix.sdk.transfer.EmailChgForm;
import com.midatix.sdk.transfer.LoginForm;
import com.midatix.sdk.transfer.RegForm;
import com.midatix.sdk.transfer.ResetPwdForm;
import com.midatix.sdk.transfer.Resp;
import com.midatix.sdk.transfer.UserProfile;
import com.midatix.sdk.utils.JsonUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The part of an app that uses the SDK, run under Robolectric, which stands in for Android. The
 * README starts it against the stand-in account server; it takes app_key, secret_key, mobile and
 * password as system properties, and prints what each callback receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws InterruptedException {
        String mobileNo = System.getProperty("mobile");
        String password = System.getProperty("password");

        // What the app's manifest gives as <meta-data> of its <application>.
        Application app = RuntimeEnvironment.getApplication();
        // The bundle must be set on Robolectric's package info before initialize, since initialize
        // is handed only the Application.
        Bundle metaData = new Bundle();
        metaData.putString("app_key", System.getProperty("app_key"));
        metaData.putString("secret_key", System.getProperty("secret_key"));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;

        UserSDK.initialize(app);
        UserSDK sdk = UserSDK.instance();

        RegForm reg = new RegForm();
        reg.setMobileNo(mobileNo);
        reg.setPassword(password);
        // Registration's reply is not kept; the token used below comes from login.
        call("register", (ICallback<UserProfile> cb) -> sdk.register(reg, cb));

        LoginForm login = new LoginForm();
        login.setMobileNo(mobileNo);
        login.setPassword(password);
        UserProfile profile = call("login", (ICallback<UserProfile> cb) -> sdk.login(login, cb));
        String token = profile == null ? null : profile.accessToken;

        EmailChgForm email = new EmailChgForm();
        email.setAccessToken(token);
        email.setEmail(mobileNo + "@mail.example");
        call("modifyEmail", (ICallback<Void> cb) -> sdk.modifyEmail(email, cb));

        ResetPwdForm reset = new ResetPwdForm();
        reset.setAccessToken(token);
        reset.setPassword(password);
        reset.setNewPassword(password + "-new");
        // The label shows the new password, since after a successful reset that is the one the
        // account answers to.
        call("resetPassword to " + password + "-new", (ICallback<Void> cb) -> sdk.resetPassword(reset, cb));

        DeviceForm device = new DeviceForm();
        device.setAccessToken(token);
        device.setDevice(android.os.Build.DEVICE);
        device.setSerial(android.os.Build.SERIAL);
        // bindDevice takes the callback first and the form second, unlike the other calls.
        call("bindDevice", (ICallback<Void> cb) -> sdk.bindDevice(cb, device));

        // logout takes the bare token rather than a form.
        call("logout", (ICallback<Void> cb) -> sdk.logout(token, cb));
    }

    /** Runs one call, prints what its callback receives, and gives back the data on success. */
    private static <T> T call(String name, Consumer<ICallback<T>> job) throws InterruptedException {
        // One count: whichever callback runs first releases the wait below.
        CountDownLatch done = new CountDownLatch(1);
        // Carries the data from the callback's thread to the waiting one; it stays null on failure
        // or timeout.
        AtomicReference<T> data = new AtomicReference<>();
        job.accept(new ICallback<T>() {
            @Override
            public void onSuccess(Resp<T> resp) {
                System.out.println(name + ": success, data " + JsonUtils.toJsonString(resp.data));
                data.set(resp.data);
                done.countDown();
            }

            @Override
            public void onFailure(int code, String msg) {
                System.out.println(name + ": failure " + code + " " + msg);
                done.countDown();
            }
        });
        // A timeout only prints and returns null, so a step that hangs costs 30 seconds but does
        // not stop the run.
        if (!done.await(30, TimeUnit.SECONDS)) {
            System.out.println(name + ": no answer");
        }
        return data.get();
    }
}
