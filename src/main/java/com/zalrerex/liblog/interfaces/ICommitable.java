/*
 * The logger's commit() calls this on every printer in its list that implements it.
 */
package com.zalrerex.liblog.interfaces;

/**
 * 可提交（刷新）缓存日志的打印器
 */
public interface ICommitable {
    void commit();
}
