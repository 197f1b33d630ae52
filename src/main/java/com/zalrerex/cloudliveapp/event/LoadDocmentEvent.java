/*
 * Event carrying one message string, set at construction and read through getMessage.
 */
package com.zalrerex.cloudliveapp.event;

/**
 * 课件加载事件
 */

public class LoadDocmentEvent {
    private String msg;
    public LoadDocmentEvent(String msg) {
        this.msg = msg;
    }

    public String getMessage() {
        return msg;
    }
}
