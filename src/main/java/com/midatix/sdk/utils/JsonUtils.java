/*
 * Static JSON helpers that share one Gson held by a lazily loaded singleton. The Gson writes null
 * fields and formats dates in the long style. Each helper makes sure the Gson exists, returns null
 * for null or empty input without calling Gson, and otherwise delegates.
 */
package com.midatix.sdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;

/**
 * Json解析类
 */
public class JsonUtils {
    private Gson mGson;

    public static <T> T fromJson(byte[] body, Class<T> clazz) {
        if (Holder.INSTANCE.mGson == null) {
            Holder.INSTANCE.init();
        }
        if (body == null || body.length == 0) {
            return null;
        }
        // The bytes are decoded with the platform's default charset, because no charset is given.
        InputStreamReader inputStreamReader = new InputStreamReader(new ByteArrayInputStream(body));
        return Holder.INSTANCE.mGson.fromJson(inputStreamReader, clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (Holder.INSTANCE.mGson == null) {
            Holder.INSTANCE.init();
        }
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return Holder.INSTANCE.mGson.fromJson(json, clazz);
    }

    public static <T> String toJsonString(T object) {
        if (Holder.INSTANCE.mGson == null) {
            Holder.INSTANCE.init();
        }
        if (object == null) {
            return null;
        }
        return Holder.INSTANCE.mGson.toJson(object);
    }

    private JsonUtils() {
        init();
    }

    /**
     * Synchronized and null-checked, so repeated or concurrent calls keep the first Gson.
     */
    synchronized void init() {
        if (mGson != null) {
            return;
        }
        mGson = new GsonBuilder()
                .serializeNulls()
                .setDateFormat(DateFormat.LONG)
                .create();
    }

    private static class Holder {
        /**
         * The holder class is initialized on its first access, so the singleton is built on the
         * first helper call.
         */
        static JsonUtils INSTANCE = new JsonUtils();
    }
}
