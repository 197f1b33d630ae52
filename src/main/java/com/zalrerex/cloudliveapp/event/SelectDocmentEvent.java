package com.zalrerex.cloudliveapp.event;

/**
 * 选择课件事件
 */

public class SelectDocmentEvent {
}
