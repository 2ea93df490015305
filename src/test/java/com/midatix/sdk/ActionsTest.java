/*
 * Tests the two-step SMS actions for forgot-password, mobile registration and mobile change
 * against the test server. Each test subclasses an action so that its callbacks write strings into
 * one queue. It then drives begin, sendSms, confirmForm and commit, and reads the queue in order.
 * Codes come from the server's lastSms. Each test ends with a login using the new details, so it
 * checks the server's state and not only the callbacks.
 */
package com.midatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.midatix.sdk.http.DefaultAction;
import com.midatix.sdk.http.ForgotPwdAction;
import com.midatix.sdk.http.MobileChgAction;
import com.midatix.sdk.http.MobileRegAction;
import com.midatix.sdk.transfer.ForgotPwdForm;
import com.midatix.sdk.transfer.MobileChgForm;
import com.midatix.sdk.transfer.RegForm;
import com.midatix.sdk.transfer.Resp;
import com.midatix.sdk.transfer.UserProfile;
import com.midatix.stub.AccountServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    /** What the action's own callbacks received, in order. */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private String next() throws InterruptedException {
        // Waits up to 20 seconds, then gives null, so a missing callback fails as an assertion
        // against null.
        return events.poll(20, TimeUnit.SECONDS);
    }

    private void record(Resp<?> resp) {
        // Profiles are recorded by number and any other data as an empty suffix; hence "success "
        // with a trailing space for the String-typed actions.
        events.add("success " + (resp.data instanceof UserProfile ? ((UserProfile) resp.data).mobileNo : ""));
    }

    private static void assertLogin(String mobileNo, String password) throws Exception {
        assertEquals(mobileNo, TestApp.login(mobileNo, password).success().data.mobileNo);
    }

    @Test
    public void forgotPassword() throws Exception {
        String mobileNo = TestApp.newNumber();
        TestApp.newUser(mobileNo, "old");
        ForgotPwdAction action = new ForgotPwdAction() {
            @Override public void onSendCompleted() { events.add("sent"); }
            @Override public void onSuccess(Resp<String> resp) { record(resp); }
            @Override public void onFailure(int code, String msg) { events.add(code + " " + msg); }
        };
        // Commit before begin: the test expects status None and, checked by the final poll, no
        // event.
        action.commit();
        assertEquals(DefaultAction.Status.None, action.getReqStatus());

        action.begin(new ForgotPwdForm());
        action.sendSms(mobileNo);
        assertEquals("sent", next());
        // A wrong code first: its failure must reach onFailure with the server's code and text,
        // and the action must still take a second confirmForm and commit.
        action.confirmForm("wrong", "new");
        action.commit();
        assertEquals(AccountServer.ERROR_CODE + " wrong or unknown verification code", next());
        action.confirmForm(TestApp.server().lastSms(mobileNo), "new");
        action.commit();
        assertEquals("success ", next());
        assertEquals(DefaultAction.Status.Completed, action.getReqStatus());
        assertLogin(mobileNo, "new");
        assertNull("commit before begin sent nothing", events.poll());
    }

    @Test
    public void mobileRegister() throws Exception {
        String taken = TestApp.newNumber();
        TestApp.newUser(taken, "pw");
        String mobileNo = TestApp.newNumber();
        MobileRegAction action = new MobileRegAction() {
            @Override public void onSendCompleted() { events.add("sent"); }
            @Override public void onSuccess(Resp<UserProfile> resp) { record(resp); }
            @Override public void onFailure(int code, String msg) { events.add(code + " " + msg); }
        };
        action.begin(new RegForm());
        // The server refuses a taken number before sending any code, so the failure arrives with
        // no "sent" event before it.
        action.sendSms(taken);
        assertEquals(AccountServer.ERROR_MOBILE_TAKEN + " mobile number " + taken + " is taken", next());

        action.sendSms(mobileNo);
        assertEquals("sent", next());
        action.confirmForm(TestApp.server().lastSms(mobileNo), "pw");
        action.commit();
        assertEquals("success " + mobileNo, next());
        assertLogin(mobileNo, "pw");
    }

    @Test
    public void mobileChange() throws Exception {
        String oldNo = TestApp.newNumber();
        String newNo = TestApp.newNumber();
        MobileChgForm form = new MobileChgForm();
        // Only the token is set on the form; the new number and password are passed to sendSms,
        // and the code to confirmForm.
        form.setAccessToken(TestApp.newUser(oldNo, "pw").accessToken);
        MobileChgAction action = new MobileChgAction() {
            @Override public void onSendCompleted() { events.add("sent"); }
            @Override public void onSuccess(Resp<String> resp) { record(resp); }
            @Override public void onFailure(int code, String msg) { events.add(code + " " + msg); }
        };
        action.begin(form);
        action.sendSms(newNo, "pw");
        assertEquals("sent", next());
        // Here confirmForm takes only the code; in the other two actions it also takes the new
        // password.
        action.confirmForm(TestApp.server().lastSms(newNo));
        action.commit();
        assertEquals("success ", next());
        assertLogin(newNo, "pw");
    }
}
