/*
 * Empty event type with no data; only its class distinguishes it.
 */
package com.zalrerex.cloudliveapp.event;

public class OnlineUserEvent {
}
