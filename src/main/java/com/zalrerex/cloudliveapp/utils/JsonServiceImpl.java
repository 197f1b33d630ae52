/*
 * Serialization service for the ARouter library that converts between JSON strings and objects by
 * delegating every call to one Gson instance.
 */
package com.zalrerex.cloudliveapp.utils;

import android.content.Context;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * router json封装实现
 */
public class JsonServiceImpl implements SerializationService {
    /**
     * One Gson is built per instance and reused by all three conversion methods.
     */
    Gson mGson = new Gson();

    @Override
    public void init(Context context) {
    }

    @Override
    public <T> T json2Object(String input, Class<T> clazz) {
        return mGson.fromJson(input,clazz);
    }

    @Override
    public String object2Json(Object instance) {
        return mGson.toJson(instance);
    }

    @Override
    public <T> T parseObject(String input, Type clazz) {
        return mGson.fromJson(input,clazz);
    }
}
