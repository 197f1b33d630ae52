package com.zalrerex.liblog;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    //CrashHandler实例
    private static CrashHandler INSTANCE;
    private Throwable currentThrowable;//当前异常

    private CrashHandler() {

    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler();
        }
        return INSTANCE;
    }

    /**
     * The previous default handler is kept so crashes still reach it after logging. A second
     * register() keeps it, so the handler never chains to itself.
     */
    public void register() {
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void unregister() {
        // 注销默认异常处理器
        if (mDefaultHandler != null) {
            // The earlier handler is restored only if one existed. Clearing INSTANCE makes the
            // next getInstance() build a new handler.
            Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
        }
        mDefaultHandler = null;
        INSTANCE = null;
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Log and flush first, because the default handler normally ends the process.
            ZalreRexLogger.e(1, ex.getMessage());
            //提交日志
            ZalreRexLogger.commit();
        } catch (Exception e) {
            //ignore
        } finally {
            // 再交给系统默认的异常处理器处理, also when logging or the commit failed
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            }
        }
    }
}
