/*
 * Builds HttpService directly from a context, app key and public key, without UserSDK or
 * meta-data, and checks that a registration through it reaches the server.
 */
package com.midatix.sdk.http;

import static org.junit.Assert.assertEquals;

import com.midatix.sdk.TestApp;
import com.midatix.sdk.transfer.RegForm;
import com.midatix.sdk.transfer.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

    @Test
    public void registerSendsTheGivenKeys() throws Exception {
        // The server accepts only its own app key and a Secretkey that its private key opens, so
        // wrong keys here turn success into failure.
        HttpService service = new HttpService(RuntimeEnvironment.getApplication(), TestApp.APP_KEY,
                TestApp.server().publicKey());
        String mobileNo = TestApp.newNumber();
        RegForm form = new RegForm();
        form.setMobileNo(mobileNo);
        form.setPassword("pw");
        TestApp.Result<UserProfile> result = new TestApp.Result<>();
        service.register(form, result);
        assertEquals(mobileNo, result.success().data.mobileNo);
    }
}
