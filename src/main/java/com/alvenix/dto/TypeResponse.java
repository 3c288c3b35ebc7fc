/*
 * The annotation routes xUtils replies through JsonResponseParser, so result is parsed as the
 * caller's T.
 */
package com.alvenix.dto;

import org.xutils.http.annotation.HttpResponse;

/**
 * Reply envelope {"errCode":0,"errMsg":"...","result":{...}}.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class TypeResponse<T> {
    private int errCode;
    private T result;

    public int getErrCode() { return errCode; }

    public T getResult() { return result; }
}
