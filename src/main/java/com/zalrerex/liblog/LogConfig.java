/*
 * Holds one printer's settings: the handler it feeds, whether it is on, its folder, its minimum
 * level and channel, plus user and queue settings. The fields are public so gson can fill it from
 * a server reply.
 */
package com.zalrerex.liblog;

/**
 * 打印器配置，服务器下发的配置也由 gson 解析成本类
 */
public class LogConfig {
    /**
     * 1 console, 2 disk, 3 server
     */
    public int handler;
    /**
     * 1 on
     */
    public int enable;
    public String folderPath;
    /**
     * 0..5; 10 turns logging off
     */
    public int globalLogLevel;
    /**
     * 0 becomes 102
     */
    public int channel;
    public User user;
    public HandlerConfig handlerConfig;

    public static class HandlerConfig {
        public int queueSize;
        /**
         * seconds
         */
        public int queueTime;
        public String serverUrl;
    }

    public static class User {
        public String uid;
        public String course_id;
        public int roomid;
        public int pid;
    }
}
