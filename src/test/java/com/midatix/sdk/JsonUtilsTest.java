/*
 * Checks JsonUtils both ways on UserProfile, from a String and from UTF-8 bytes, and checks that
 * empty input or a null object gives null rather than an exception.
 */
package com.midatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.midatix.sdk.transfer.UserProfile;
import com.midatix.sdk.utils.JsonUtils;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void roundTripAndEmptyInput() {
        UserProfile profile = new UserProfile();
        profile.mobileNo = "13900000000";
        String json = JsonUtils.toJsonString(profile);
        // The exact text requires that null fields are written, in declaration order; reordering
        // UserProfile's fields breaks this assertion.
        assertEquals("{\"mobileNo\":\"13900000000\",\"email\":null,\"accessToken\":null}", json);
        assertEquals("13900000000", JsonUtils.fromJson(json, UserProfile.class).mobileNo);
        assertEquals("13900000000",
                JsonUtils.fromJson(json.getBytes(StandardCharsets.UTF_8), UserProfile.class).mobileNo);

        assertNull(JsonUtils.fromJson("", UserProfile.class));
        assertNull(JsonUtils.fromJson(new byte[0], UserProfile.class));
        assertNull(JsonUtils.toJsonString(null));
    }
}
