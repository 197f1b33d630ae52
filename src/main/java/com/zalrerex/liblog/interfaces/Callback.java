/*
 * Reports an asynchronous result: success with the value, or failed with an error message.
 */
package com.zalrerex.liblog.interfaces;

public interface Callback<T> {
    void success(T t);

    void failed(String errMsg);
}
