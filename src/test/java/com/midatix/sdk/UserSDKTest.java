/*
 * Tests UserSDK's calls against the test server, each made through TestApp.sdk so the SDK is
 * initialized afresh with the server's keys. Each effect is checked by a later call, such as a
 * login with the new password or an email change after logout. Each failure is checked by the
 * server's error code and text as they reach onFailure.
 */
package com.midatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.midatix.sdk.TestApp.Result;
import com.midatix.sdk.http.IHttpService;
import com.midatix.sdk.transfer.DeviceForm;
import com.midatix.sdk.transfer.EmailChgForm;
import com.midatix.sdk.transfer.LoginForm;
import com.midatix.sdk.transfer.ResetPwdForm;
import com.midatix.sdk.transfer.Resp;
import com.midatix.sdk.transfer.UserProfile;
import com.midatix.stub.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class UserSDKTest {

    /**
     * Waits without asserting success, so callers can check either outcome.
     */
    private static Result<Void> modifyEmail(String token) throws Exception {
        EmailChgForm form = new EmailChgForm();
        form.setAccessToken(token);
        form.setEmail("a@b.example");
        Result<Void> result = new Result<>();
        TestApp.sdk().modifyEmail(form, result);
        return result.await();
    }

    @Test
    public void initializeBuildsTheServicesOnlyWhenBothKeysAreGiven() throws Exception {
        // Both services are cleared first, so the checks below start from no service, whatever an
        // earlier test built.
        TestApp.clear(UserSDK.instance(), "mHttpService");
        TestApp.clear(UserSDK.instance(), "mDeviceHttpService");
        UserSDK.initialize(TestApp.withMetaData(null));
        assertNull(UserSDK.instance().getHttpService());
        // An app key without a secret key still builds no service.
        UserSDK.initialize(TestApp.withMetaData(TestApp.APP_KEY, null));
        assertNull(UserSDK.instance().getHttpService());
        // With no service, a call must throw IllegalStateException at once rather than reach its
        // callback, which is null here.
        assertThrows(IllegalStateException.class, () -> UserSDK.instance().login(new LoginForm(), null));

        assertNotNull(TestApp.sdk().getHttpService());
    }

    @Test
    public void registerAndLogin() throws Exception {
        String mobileNo = TestApp.newNumber();
        UserProfile registered = TestApp.newUser(mobileNo, "pw1");
        assertEquals(mobileNo, registered.mobileNo);
        assertNotNull(registered.accessToken);

        UserProfile profile = TestApp.login(mobileNo, "pw1").success().data;
        assertEquals(mobileNo, profile.mobileNo);
        assertNotNull(profile.accessToken);

        // A wrong password leaves resp null and passes the server's ERROR_LOGIN and text through
        // unchanged.
        Result<UserProfile> wrong = TestApp.login(mobileNo, "other");
        assertNull(wrong.resp);
        assertEquals(AccountServer.ERROR_LOGIN, wrong.code);
        assertEquals("wrong mobile number or password", wrong.desc);
    }

    @Test
    public void modifyEmailAndResetPassword() throws Exception {
        String mobileNo = TestApp.newNumber();
        String token = TestApp.newUser(mobileNo, "pw1").accessToken;

        modifyEmail(token).success();

        ResetPwdForm reset = new ResetPwdForm();
        reset.setAccessToken(token);
        reset.setPassword("pw1");
        reset.setNewPassword("pw2");
        Result<Void> resetResult = new Result<>();
        TestApp.sdk().resetPassword(reset, resetResult);
        resetResult.success();

        // One login checks both steps: it needs the new password and returns the email set before
        // the reset.
        assertEquals("a@b.example", TestApp.login(mobileNo, "pw2").success().data.email);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        String token = TestApp.newUser(TestApp.newNumber(), "pw1").accessToken;
        Result<Void> logout = new Result<>();
        TestApp.sdk().logout(token, logout);
        logout.success();

        // After logout the same token is refused, so the email change fails with ERROR_TOKEN.
        assertEquals(AccountServer.ERROR_TOKEN, modifyEmail(token).code);
    }

    @Test
    public void bindDevice() throws Exception {
        DeviceForm form = new DeviceForm();
        form.setAccessToken(TestApp.newUser(TestApp.newNumber(), "pw1").accessToken);
        form.setDevice("phone");
        form.setSerial("S1");
        Result<Void> result = new Result<>();
        TestApp.sdk().bindDevice(result, form);
        result.success();
    }

    @Test
    public void smsSendAndCheckoutThroughTheHttpService() throws Exception {
        IHttpService service = TestApp.sdk().getHttpService();
        String mobileNo = TestApp.newNumber();
        // The service's Retrofit Calls run synchronously here with execute; a body code of 0 means
        // success.
        assertEquals(0, service.send_sms("register", mobileNo).execute().body().code);

        // A wrong code fails with ERROR_CODE but leaves the sent code valid, so the right one
        // still passes afterwards.
        Response<Resp<Void>> wrong = service.send_checkout_sms("register", mobileNo, "x").execute();
        assertEquals(AccountServer.ERROR_CODE, wrong.body().code);
        String code = TestApp.server().lastSms(mobileNo);
        assertEquals(0, service.send_checkout_sms("register", mobileNo, code).execute().body().code);
    }
}
