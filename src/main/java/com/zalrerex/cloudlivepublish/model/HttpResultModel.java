package com.zalrerex.cloudlivepublish.model;

/**
 * A server reply: code 0 is success, msg the server's text, data the payload.
 */
public class HttpResultModel<T> {
    public int code;
    public String msg;
    public T data;
}
