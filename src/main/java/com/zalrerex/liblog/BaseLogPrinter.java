/*
 * Base printer that holds the LogConfig and optional LogListener that the subclasses share. log()
 * finds the calling frame on the current thread's stack, appends the throwable's stack trace to
 * the message and passes both to the abstract printLog, which subclasses implement to store or
 * send the line. release() drops the config; after that log() does nothing and isLoggable returns
 * false.
 */
package com.zalrerex.liblog;

import android.text.TextUtils;

import com.zalrerex.liblog.interfaces.ILogPrinter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

/**
 * 基类打印器，维护打印器公用参数，加载相关的各种配置
 */
public abstract class BaseLogPrinter implements ILogPrinter {
    /**
     * Public and static, so a change applies to every printer that logs with it, such as
     * DiskPrinter.
     */
    public static String sTag = "TALK_FUN_LOG";
    protected static final int MIN_STACK_OFFSET = 2;

    protected LogConfig logConfig;
    public LogListener logListener;

    public BaseLogPrinter(LogConfig logConfig) {
        this.logConfig = logConfig;
    }

    /**
     * 更新配置信息
     */
    public void setLogConfig(LogConfig logConfig) {
        this.logConfig = logConfig;
    }

    @Override
    public synchronized void log(int level, String msg, Throwable tr) {
        // With no course info, CacheLogPrinter falls back to the course, room and pid of
        // logConfig.user.
        log(null, level, msg, tr);
    }

    @Override
    public synchronized void log(final CourseInfo cou, int level, String msg, Throwable tr) {
        // A released printer has no config, so the call is ignored rather than failing in a
        // subclass.
        if(logConfig == null) {
            return;
        }

        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // If every frame belongs to the logger classes, getStackOffset returns 0 and that frame is
        // reported as the caller.
        final StackTraceElement caller = elements[getStackOffset(elements)];
        if (tr != null) {
            // For example msg "fail" with an IOException gives "fail java.io.IOException: ..."
            // plus its trace; an UnknownHostException anywhere in the cause chain adds only an
            // empty string.
            if (TextUtils.isEmpty(msg)) {
                msg = getStackTraceString(tr);
            } else {
                msg += " " + getStackTraceString(tr);
            }
        }

        printLog(cou, level, msg, caller);
    }

    /**
     * @return 是否打印
     */
    @Override
    public boolean isLoggable(int priority) {
        // Level 10 turns output off; otherwise, for example, globalLogLevel 3 lets priorities 3
        // and above through and drops 2. log() itself does not check this, so callers must.
        return logConfig != null && logConfig.enable != 0
                && logConfig.globalLogLevel != 10
                && priority >= logConfig.globalLogLevel;
    }

    @Override
    public void release() {
        logConfig = null;
    }

    /**
     * 打印日志，在子类中实现持久化操作
     */
    protected abstract void printLog(CourseInfo cou, int level, String msg, StackTraceElement caller);

    /**
     * 打印日志，在子类中实现持久化操作
     */
    protected abstract void printLog(int level, String msg, StackTraceElement caller);

    /**
     * Skips the first MIN_STACK_OFFSET frames and returns the first frame outside ZalreRexLogger
     * and BaseLogPrinter, or 0 if there is none.
     */
    protected static int getStackOffset(StackTraceElement[] trace) {
        for(int i = MIN_STACK_OFFSET; i < trace.length; i++) {
            StackTraceElement e = trace[i];
            String name = e.getClassName();
            if(!name.equals(ZalreRexLogger.class.getName()) && !name.equals(BaseLogPrinter.class.getName())) {
                return i;
            }
        }
        return 0;
    }

    protected static String getStackTraceString(Throwable t) {
        // The whole cause chain is walked, so a wrapped UnknownHostException also suppresses the
        // trace.
        if (t == null) return "";
        Throwable tmp = t;
        while (tmp != null) {
            if(tmp instanceof UnknownHostException) {
                return "";
            }
            tmp = tmp.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace also writes the "Caused by" sections of the chain.
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    @Override
    public LogConfig getConfig() {
        return logConfig;
    }

    /**
     * 监听到文件级别，控制台输出
     */
    public void setLogListener(LogListener listener) {
        this.logListener = listener;
    }

    /**
     * Gets each line with its level; DiskPrinter calls it before writing, including levels it does
     * not write.
     */
    public interface LogListener {
        void log(int level, String msg);
    }
}
