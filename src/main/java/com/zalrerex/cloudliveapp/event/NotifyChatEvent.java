package com.zalrerex.cloudliveapp.event;

/**
 * 通知打开聊天窗
 */

public class NotifyChatEvent {
}
