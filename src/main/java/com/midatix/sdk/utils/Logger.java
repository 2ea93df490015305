/*
 * Passes each call unchanged to the same-named android.util.Log method; only the tagless e
 * overloads supply TAG, and d and i always need a tag.
 */
package com.midatix.sdk.utils;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log. Calls without a tag log under TAG.
 */
public class Logger {
    private static final String TAG = "MidatixSDK";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
