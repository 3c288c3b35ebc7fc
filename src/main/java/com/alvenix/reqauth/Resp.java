package com.alvenix.reqauth;

/**
 * Reply envelope of the auth service.
 */
public class Resp<T> {
    public int errCode;
    public String errMsg;
    public T result;

    @Override
    public String toString() {
        return "Resp{errCode=" + errCode + ", errMsg=" + errMsg + ", result=" + result + "}";
    }
}
