/*
 * Shared response envelope holding a status code, a description and a typed payload.
 */
package com.midatix.sdk.transfer;

/**
 * HTTP共用响应格式
 */
public class Resp<T> {
    public int code;
    public String desc;
    public T data;
}
