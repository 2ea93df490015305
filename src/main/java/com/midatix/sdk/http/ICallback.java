/*
 * Result contract for every SDK request; a failure carries a server body code, an HTTP status, or
 * one of these constants.
 */
package com.midatix.sdk.http;

import com.midatix.sdk.transfer.Resp;

public interface ICallback<T> {
    public static final int OK = 200;
    public static final int INVALID = -1;

    public static final int ERROR_500 = 500;
    public static final int ERROR_404 = 404;
    public static final int ERROR_408 = 408;

    public static final int ERROR_IO = 101;
    public static final int ERROR_PARAM_INVALID = 102;
    public static final int ERROR_JSON_FORMAT = 103;


    void onSuccess(Resp<T> resp);

    void onFailure(int code, String msg);
}
