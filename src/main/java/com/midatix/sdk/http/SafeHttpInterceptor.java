/*
 * Encrypts traffic with a fresh random 32-character key per call. The key is RSA-encrypted with
 * the public key and sent in a Secretkey header, next to fixed Accept and Appkey headers. The same
 * key DES3-encodes the body of every non-GET request. A response is decoded only when it carries
 * its own Secretkey header, which is RSA-decrypted with the same public key and used to
 * DES3-decode the body. An exception in either phase is logged, and the request or response then
 * goes on in its current state.
 */
package com.midatix.sdk.http;

import android.text.TextUtils;

import com.midatix.sdk.utils.DES3;
import com.midatix.sdk.utils.Logger;
import com.midatix.sdk.utils.RSA;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class SafeHttpInterceptor implements Interceptor {
    private final static String TAG = "SafeHttpInterceptor";

    private static final String ACCEPT = "midatix_api;application/json;v1.0";

    private final static Charset UTF8 = Charset.forName("UTF-8");
    private final static String GET = "GET";
    private String mAppKey;
    private String mPublicKey;

    public SafeHttpInterceptor(String appKey, String publicKey) {
        this.mAppKey = appKey;
        this.mPublicKey = publicKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String secretKey = DES3.genRandomKey(32);
        Logger.d(TAG, "gen random key");

        Request srcReq = chain.request()
                .newBuilder()
                .addHeader("Accept", ACCEPT)
                .addHeader("Appkey", mAppKey)
                .addHeader("Secretkey", RSA.encryptByPublic(secretKey, mPublicKey))
                .build();

        String method = srcReq.method();
        // GET requests keep their original body and only gain the headers.
        if (!GET.equalsIgnoreCase(method)) {
            try {
                RequestBody requestBody = srcReq.body();
                Buffer requestBuffer = new Buffer();
                // A non-GET request with no body throws here, and the catch then sends it
                // unencoded with the added headers.
                requestBody.writeTo(requestBuffer);
                String content = requestBuffer.readString(UTF8);
                Logger.d(TAG, "Request Body: " + content);
                String des = DES3.encode(content, secretKey);

                srcReq = srcReq.newBuilder()
                        .method(method, RequestBody.create(srcReq.body().contentType(), des.getBytes()))
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, e.getMessage());
            }
        }

        Response response = chain.proceed(srcReq);
        try {
            String encodeKey = response.headers().get("Secretkey");
            // A missing or empty Secretkey header marks the response as plain, so it is returned
            // untouched.
            if (TextUtils.isEmpty(encodeKey)) {
                return response;
            }

            String key = RSA.decryptByPublic(encodeKey, mPublicKey);
            Logger.i(TAG, "Response Decrypt Key");

            // Peeked, so the body is still there to return if decryption fails.
            String encodeBody = response.peekBody(Long.MAX_VALUE).string();
            Logger.i(TAG, "Response Encode Body: " + encodeBody);

            String body = DES3.decode(encodeBody, key);
            Logger.i(TAG, "Response : " + body);

            MediaType mediaType = response.body().contentType();
            ResponseBody responseBody = ResponseBody.create(mediaType, body.getBytes());
            // The original body is closed because the rebuilt response replaces it with the
            // decoded bytes.
            response.body().close();
            response = response.newBuilder().body(responseBody).build();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, e.getMessage());
        }
        return response;
    }
}
