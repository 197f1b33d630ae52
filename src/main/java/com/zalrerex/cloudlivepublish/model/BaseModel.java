package com.zalrerex.cloudlivepublish.model;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Base of the models that call the server; keeps their running calls so cancel can stop them.
 */
public class BaseModel {
    protected Call call;
    private final List<Call> activeCalls = new ArrayList<>();

    protected void addActiveCall(Call call) {
        synchronized (activeCalls) {
            activeCalls.add(call);
        }
    }

    public void cancel() {
        synchronized (activeCalls) {
            for (Call active : activeCalls) {
                active.cancel();
            }
            activeCalls.clear();
        }
    }
}
