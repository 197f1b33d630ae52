/*
 * Buffers each log call as a LogInfo in a list and sends the buffer as one JSON array through the
 * abstract commitLog(String). A batch goes out when the list reaches handlerConfig.queueSize, or
 * when a main-looper timer of queueTime seconds, armed by the first buffered entry, fires.
 * commit() cancels the timer, serializes and clears the list, so the next entry arms a new timer.
 * release() sends what remains and then drops the list.
 */
package com.zalrerex.liblog;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalrerex.liblog.consts.LogConsts;
import com.zalrerex.liblog.interfaces.ICommitable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基本的缓存打印器，需在子类中实现打印方法，可只存本地或是输出网络，不要忘了在实现类中启动异步任务，进行异步操作
 */
public abstract class CacheLogPrinter extends BaseLogPrinter implements ICommitable {
    protected List<LogInfo> logList = new CopyOnWriteArrayList<>();
    // The timer runs on the main looper, so it also fires when armed from a worker thread.
    protected Handler timerHandler = new Handler(Looper.getMainLooper());
    protected Runnable timerTask;
    protected AtomicBoolean isStartTimer = new AtomicBoolean(false); //是否启动计时器

    public CacheLogPrinter(LogConfig logConfig) {
        super(logConfig);
    }

    @Override
    protected synchronized void printLog(int level, String msg, StackTraceElement caller) {
        printLog(null, level, msg, caller);
    }

    @Override
    protected synchronized void printLog(CourseInfo cou, int level, String msg, StackTraceElement caller) {
        LogInfo logInfo = new LogInfo();
        // A channel of 0 in the config is sent as 102.
        logInfo.channel = logConfig.channel == 0 ? 102 : logConfig.channel;
        logInfo.level = level;
        logInfo.className = caller.getClassName();
        logInfo.func = caller.getMethodName();
        logInfo.line = caller.getLineNumber();
        logInfo.content = msg;
        // Seconds since the epoch, not milliseconds.
        logInfo.timestamp = System.currentTimeMillis() / 1000L;
        logInfo.sdkVersion = "1.3.6";
        logInfo.appVersion = LogConsts.appVersion;
        logInfo.uuid = LogConsts.uuid;
        logInfo.appName = LogConsts.packageName;
        logInfo.userID = logConfig.user != null? logConfig.user.uid : "";
        // Course info passed to the call wins over the config user; with neither, cid is "" and
        // rid and pid are 0.
        logInfo.cid = String.valueOf(cou == null? (logConfig.user == null? "" : logConfig.user.course_id) : cou.courseid);
        logInfo.rid = cou == null? (logConfig.user != null? logConfig.user.roomid : 0) : cou.roomid;
        logInfo.pid = cou == null? (logConfig.user != null? logConfig.user.pid : 0) : cou.pid;
        logList.add(logInfo);
        // With queueSize 20 the 20th entry is sent at once; earlier entries arm the timer only
        // once, so a batch waits at most queueTime seconds after its first entry.
        if(logList.size() >= logConfig.handlerConfig.queueSize){
            commit();
        }else if(logList.size() > 0 && !isStartTimer.get()) {
            startTimer();
        }
    }

    protected synchronized void startTimer() {
        // queueTime is in seconds, so 5 gives 5000 ms.
        int time = logConfig.handlerConfig.queueTime * 1000;
        // Cancels a pending task so that only one timer is posted at a time.
        if(timerTask != null) {
            stopTimer();
        }
        timerTask = new Runnable() {
            @Override
            public void run() {
                commit();
            }
        };
        isStartTimer.set(true);
        timerHandler.postDelayed(timerTask, time);
    }

    protected synchronized void stopTimer() {
        if(timerTask != null) {
            timerHandler.removeCallbacks(timerTask);
        }
        timerTask = null;
        // Cleared so that the next buffered entry arms a fresh timer.
        isStartTimer.set(false);
    }

    /**
     * Sends one entry directly through commitLog(LogInfo), without buffering or the timer.
     */
    public synchronized void commit(LogInfo logInfo) {
        commitLog(logInfo);
    }

    @Override
    public synchronized void commit() {
        // Stopped first so that a timer set for an earlier batch does not fire again for the next
        // one.
        stopTimer();
        // A released printer has no list left to send.
        if(logList == null || logList.size() == 0) {
            return;
        }
        String json;
        Gson gson = new GsonBuilder().create();
        synchronized (logList) {
            // The whole list becomes one JSON array, for example two entries give "[{...},{...}]",
            // and the list is emptied only after it has been serialized.
            json = gson.toJson(logList);
            logList.clear();
        }
        if(!TextUtils.isEmpty(json)) {
            commitLog(json);
        }
    }

    /**
     * 提交日志
     */
    protected abstract void commitLog(LogInfo logInfo);

    /**
     * 提交日志
     */
    protected abstract void commitLog(String log);

    @Override
    public synchronized void release() {
        if(logList != null && logList.size() > 0) {
            commit();
        }
        // From here commit() returns early on the null list; super.release() then clears the
        // config, so log() stops before reaching printLog.
        logList = null;
        isStartTimer.set(false);
        super.release();
    }
}
