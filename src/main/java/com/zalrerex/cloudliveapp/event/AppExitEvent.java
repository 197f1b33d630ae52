/*
 * App-exit event whose optional message type is passed to Event; the no-argument form uses Event's
 * default constructor.
 */
package com.zalrerex.cloudliveapp.event;

import com.zalrerex.cloudliveapp.entity.Event;

/**
 * app关闭
 */

public class AppExitEvent extends Event {

    public AppExitEvent(int msgType) {
        super(msgType);
    }

    public AppExitEvent() {

    }
}
