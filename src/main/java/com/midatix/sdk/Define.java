package com.midatix.sdk;

public class Define {

    /**
     * Base URLs must end in "/", or Retrofit's baseUrl() rejects them.
     */
    public static final String SERVER_URL = "https://passport.api-host.example/";
    public static final String SERVER_URL_DEVICE = "https://user.api-host.example/";
}
