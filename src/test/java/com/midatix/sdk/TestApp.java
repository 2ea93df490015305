/*
 * Helpers shared by the SDK tests. server starts one AccountServer on a free port and points both
 * server URL properties at it. withMetaData sets the app's meta-data through Robolectric's package
 * manager, and sdk initializes UserSDK with the server's keys for newUser and login. Result is the
 * callback every helper and test waits on. sdk calls server before touching UserSDK, so the
 * properties are set first.
 */
package com.midatix.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.midatix.sdk.http.ICallback;
import com.midatix.sdk.transfer.LoginForm;
import com.midatix.sdk.transfer.RegForm;
import com.midatix.sdk.transfer.Resp;
import com.midatix.sdk.transfer.UserProfile;
import com.midatix.stub.AccountServer;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

/**
 * The app around the SDK in the tests: the stand-in server, started once for the run (Define reads
 * its URL when first loaded), and the meta-data that an app's manifest gives.
 */
public final class TestApp {
    public static final String APP_KEY = "test-app-key";
    /**
     * Incremented on each newNumber, so numbers never repeat within a run, where the one server
     * keeps every user.
     */
    private static final AtomicInteger NUMBERS = new AtomicInteger(10000000);
    private static AccountServer server;

    public static synchronized AccountServer server() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; the key pair made here serves every test of
            // the run.
            server = new AccountServer(0, APP_KEY);
            String url = "http://127.0.0.1:" + server.port() + "/";
            // Both properties name the same server, which answers account and device routes on one
            // port.
            System.setProperty("server.url", url);
            System.setProperty("server.url.device", url);
        }
        return server;
    }

    static Application withMetaData(String appKey, String secretKey) {
        Bundle metaData = new Bundle();
        metaData.putString("app_key", appKey);
        metaData.putString("secret_key", secretKey);
        return withMetaData(metaData);
    }

    /** A null bundle is a manifest with no meta-data at all. */
    static Application withMetaData(Bundle metaData) {
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data is replaced in place and stays until the next withMetaData call.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        return app;
    }

    static UserSDK sdk() throws Exception {
        UserSDK.initialize(withMetaData(APP_KEY, server().publicKey()));
        return UserSDK.instance();
    }

    public static String newNumber() {
        // The counter is incremented before use, so the first call gives "13910000001".
        return "139" + NUMBERS.incrementAndGet();
    }

    static UserProfile newUser(String mobileNo, String password) throws Exception {
        RegForm form = new RegForm();
        form.setMobileNo(mobileNo);
        form.setPassword(password);
        Result<UserProfile> result = new Result<>();
        sdk().register(form, result);
        // success fails the test unless onSuccess came, so callers always get a profile.
        return result.success().data;
    }

    static Result<UserProfile> login(String mobileNo, String password) throws Exception {
        LoginForm form = new LoginForm();
        form.setMobileNo(mobileNo);
        form.setPassword(password);
        Result<UserProfile> result = new Result<>();
        sdk().login(form, result);
        // await rather than success, so callers can check a failed login's code and desc.
        return result.await();
    }

    /** Puts a singleton's field back to null, as before the app's first initialize(). */
    static void clear(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        // setAccessible lets this write a field that need not be public; a wrong name throws
        // NoSuchFieldException.
        field.setAccessible(true);
        field.set(target, null);
    }

    /** A callback that the test waits on. */
    public static final class Result<T> implements ICallback<T> {
        private final CountDownLatch done = new CountDownLatch(1);
        Resp<T> resp;
        int code;
        String desc;

        @Override
        public void onSuccess(Resp<T> resp) {
            this.resp = resp;
            done.countDown();
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
            this.desc = msg;
            done.countDown();
        }

        Result<T> await() throws InterruptedException {
            // Twenty seconds without any callback fails the test instead of hanging it.
            assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
            return this;
        }

        public Resp<T> success() throws InterruptedException {
            await();
            assertTrue("failed: " + code + " " + desc, resp != null);
            return resp;
        }
    }
}
