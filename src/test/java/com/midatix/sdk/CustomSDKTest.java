/*
 * Tests CustomSDK with a caller's own Retrofit interface. service initializes CustomSDK with the
 * test server's keys and builds AppService on the given base URL. Each test hands a Call and a
 * TestApp.Result to request and waits on the result.
 */
package com.midatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.midatix.sdk.TestApp.Result;
import com.midatix.sdk.http.ICallback;
import com.midatix.sdk.transfer.LoginForm;
import com.midatix.sdk.transfer.Resp;
import com.midatix.sdk.transfer.UserProfile;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RunWith(RobolectricTestRunner.class)
public class CustomSDKTest {

    /** A caller's own Retrofit interface. */
    interface AppService {
        @POST("oauth/login")
        Call<Resp<UserProfile>> login(@Body LoginForm form);

        @POST("no-such-path")
        Call<Resp<Void>> missing();
    }

    private static AppService service(String url) throws Exception {
        // initialize runs on each call, so meta-data cleared or replaced by another test is put
        // back.
        CustomSDK.initialize(TestApp.withMetaData(TestApp.APP_KEY, TestApp.server().publicKey()));
        return CustomSDK.instance().createHttpService(AppService.class, url);
    }

    @Test
    public void requestBeforeInitializeThrows() throws Exception {
        // Clearing mContext returns the singleton to its state before initialize; request must
        // then throw IllegalStateException, whatever its arguments.
        TestApp.clear(CustomSDK.instance(), "mContext");
        assertThrows(IllegalStateException.class, () -> CustomSDK.instance().request(null, null));
    }

    @Test
    public void noServiceWithoutMetaData() {
        CustomSDK.initialize(TestApp.withMetaData(null));
        // With no meta-data the test expects null, not an exception.
        assertNull(CustomSDK.instance().createHttpService(AppService.class, "http://127.0.0.1/"));
    }

    @Test
    public void ownServiceReachesTheServer() throws Exception {
        String mobileNo = TestApp.newNumber();
        TestApp.newUser(mobileNo, "pw");
        LoginForm form = new LoginForm();
        form.setMobileNo(mobileNo);
        form.setPassword("pw");
        Result<UserProfile> result = new Result<>();
        CustomSDK.instance().request(service(Define.SERVER_URL).login(form), result);
        assertEquals(mobileNo, result.success().data.mobileNo);
    }

    @Test
    public void httpAndConnectionFailuresReachOnFailure() throws Exception {
        Result<Void> missing = new Result<>();
        CustomSDK.instance().request(service(Define.SERVER_URL).missing(), missing);
        missing.await();
        // The server answers an unrouted path with a bare 404, which must arrive as ERROR_404 with
        // the HTTP reason as text.
        assertEquals(ICallback.ERROR_404, missing.code);
        assertEquals("Not Found", missing.desc);

        int closedPort;
        // A port just bound and released most likely has no listener, so the connection is refused
        // and must arrive as ERROR_IO.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Result<Void> refused = new Result<>();
        CustomSDK.instance().request(service("http://127.0.0.1:" + closedPort + "/").missing(), refused);
        assertEquals(ICallback.ERROR_IO, refused.await().code);
    }
}
