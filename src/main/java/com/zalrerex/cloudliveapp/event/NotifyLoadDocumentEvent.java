package com.zalrerex.cloudliveapp.event;

/**
 * 通知加载课件
 */

public class NotifyLoadDocumentEvent {
}
