package com.midatix.sdk;

public class Define {

    /**
     * Base URLs must end in "/", or Retrofit's baseUrl() rejects them. The system properties
     * "server.url" and "server.url.device" replace them where set; they are read once, when this
     * class is first loaded.
     */
    public static final String SERVER_URL = System.getProperty("server.url", "https://passport.api-host.example/");
    public static final String SERVER_URL_DEVICE = System.getProperty("server.url.device", "https://user.api-host.example/");
}
