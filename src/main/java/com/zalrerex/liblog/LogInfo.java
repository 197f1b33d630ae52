/*
 * One uploaded log record. gson turns its public fields into the JSON that is sent, and they
 * combine the message, its level and caller position with app, device and user identifiers.
 */
package com.zalrerex.liblog;

/**
 * 一条上传日志，gson 序列化为上传的 JSON
 */
public class LogInfo {
    public int channel;
    public int level;
    public String className;
    public String func;
    public int line;
    public String content;
    public long timestamp;
    public String sdkVersion;
    public String appVersion;
    public String uuid;
    public String appName;
    public String userID;
    public String cid;
    public int rid;
    public int pid;
}
