/*
 * Levels from most to least verbose. The logger maps them to 0 through 5.
 */
package com.zalrerex.liblog.consts;

/**
 * 日志级别
 */
public enum LogLevel {
    ALL, DEBUG, INFO, WARN, ERROR, FATAL
}
