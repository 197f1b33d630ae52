package com.zalrerex.cloudliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.SparseArray;
import android.widget.TextView;

import com.zalrerex.cloudliveapp.activity.LoginActivity;
import com.zalrerex.liblog.CrashHandler;
import com.zalrerex.liblog.LogConfig;
import com.zalrerex.liblog.ZalreRexLogger;
import com.zalrerex.liblog.consts.LogLevel;
import com.zalrerex.stubserver.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The logger as the application sets it up: console, disk, server after login, and crashes.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    /**
     * The disk log. The logger is static, so it keeps the folder of the first test that set it up
     * in this JVM, while each test gets new storage folders: the folder is read from its config.
     */
    @SuppressWarnings("unchecked")
    private static String logFile() throws Exception {
        Field configs = ZalreRexLogger.class.getDeclaredField("logConfigSparseArray");
        configs.setAccessible(true);
        LogConfig disk = ((SparseArray<LogConfig>) configs.get(null)).get(2);
        File file = new File(disk.folderPath, "zalrerex_log.log");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Whether a line with that text reached the stand-in log server. */
    private static boolean onServer(String text) {
        return server.logs.stream().anyMatch(line -> line.get("content").getAsString().contains(text));
    }

    /** Logs in as the teacher, which sets up the server log. */
    private static void login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_userID)).setText("teacher");
        ((TextView) login.findViewById(R.id.et_userPassword)).setText("123456");
        Screens.click(login, R.id.btn_login);
        Screens.waitForStart(5000);
        Thread.sleep(500);
    }

    @Test
    public void lineReachesConsoleDiskAndServerAfterLogin() throws Exception {
        ZalreRexLogger.i("before login");
        ZalreRexLogger.commit();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("before login")));
        assertTrue(logFile().contains("before login"));

        login();
        ZalreRexLogger.w("lesson started");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Screens.waitUntil(() -> server.logs.stream().anyMatch(
                line -> line.get("content").getAsString().contains("lesson started") && line.get("level").getAsInt() == 3), 5000));

        // A batch begun on a worker thread, which has no looper, goes out on time as well.
        Thread worker = new Thread(() -> ZalreRexLogger.w("from worker"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Screens.waitUntil(() -> onServer("from worker"), 5000));
    }

    @Test
    public void startKeepsItsSwitchesAndAnEarlierListener() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        ZalreRexLogger.release();
        ZalreRexLogger.setLogListener((level, msg) -> heard.add(msg));
        try {
            ZalreRexLogger.init(RuntimeEnvironment.getApplication(), LogLevel.ALL, false, false);
            ZalreRexLogger.i("switched off");
            ZalreRexLogger.commit();
            assertFalse(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("switched off")));
            assertFalse(logFile().contains("switched off"));

            ZalreRexLogger.init(RuntimeEnvironment.getApplication(), LogLevel.ALL, true, true);
            ZalreRexLogger.i("switched on");
            assertTrue(heard.stream().anyMatch(msg -> msg.contains("switched on")));
        } finally {
            ZalreRexLogger.setLogListener(null);
        }
    }

    @Test
    public void crashIsLoggedAndCommittedBeforePreviousHandler() throws Exception {
        login();
        ZalreRexLogger.w("before crash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Screens.waitUntil(() -> onServer("before crash"), 5000));
        final String[] fileWhenChained = new String[1];
        Thread.UncaughtExceptionHandler previous = (thread, ex) -> {
            try {
                fileWhenChained[0] = logFile();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        crashBehind(previous);
        assertTrue(fileWhenChained[0], fileWhenChained[0].contains("camera lost"));
        // The main looper is not run here: a crashed process never runs the batch timer.
        long end = System.currentTimeMillis() + 5000;
        while (!onServer("camera lost") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(onServer("camera lost"));
        CrashHandler.getInstance().unregister();
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void crashReachesPreviousHandlerWhenLoggingFails() throws Exception {
        final Throwable[] chained = new Throwable[1];
        // A listener that fails, as one that touches views off the main thread does.
        ZalreRexLogger.setLogListener((level, msg) -> {
            throw new IllegalStateException("not the main thread");
        });
        try {
            crashBehind((thread, ex) -> chained[0] = ex);
        } finally {
            ZalreRexLogger.setLogListener(null);
            CrashHandler.getInstance().unregister();
        }
        assertNotNull(chained[0]);
        assertEquals("camera lost", chained[0].getMessage());
    }

    /**
     * Puts the handler behind the app's crash handler (registered twice, which changes nothing),
     * then lets a worker thread crash with "camera lost".
     */
    private static void crashBehind(Thread.UncaughtExceptionHandler previous) throws InterruptedException {
        CrashHandler.getInstance().unregister();
        Thread.setDefaultUncaughtExceptionHandler(previous);
        CrashHandler.getInstance().register();
        CrashHandler.getInstance().register();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("camera lost");
        });
        worker.start();
        worker.join();
    }
}
