/*
 * Wraps the default EventBus so a second register, or an unregister of something not registered,
 * does nothing at all.
 */
package com.zalrerex.cloudliveapp.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Shortcuts for the default EventBus.
 */
public class EventBusUtil {

    /**
     * Registers subscriber unless it is already registered.
     */
    public static void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    /**
     * The subscriber is checked first, so calling this twice leaves the bus untouched.
     */
    public static void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public static void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
