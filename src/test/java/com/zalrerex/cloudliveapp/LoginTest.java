/*
 * Drives LoginActivity under Robolectric against the server that TestServer starts. Each test
 * fills the ID and password fields, clicks login through Screens, and checks the next started
 * intent, the user stored in DataRepository, toasts or dialogs. One test puts a loopback relay
 * between the app and the server that holds each connection until a latch is released, so it can
 * order a cancelled login's late reply against the next login; ApiService is pointed at the relay
 * and restored in finally.
 */
package com.zalrerex.cloudliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalrerex.cloudliveapp.activity.LoginActivity;
import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.model.DataRepository;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Only the side effect is needed: get sets the server system property on every call, and
        // the returned server is unused here.
        TestServer.get();
    }

    /**
     * setup runs the activity through create, start and resume, so the intent's extras are already
     * read when the test starts typing.
     */
    private LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void login(LoginActivity activity, String id, String password) throws Exception {
        ((TextView) activity.findViewById(R.id.et_userID)).setText(id);
        ((TextView) activity.findViewById(R.id.et_userPassword)).setText(password);
        // Screens.click first advances the looper 600 ms past the app's click throttle, so a
        // second login call in the same test is not swallowed.
        Screens.click(activity, R.id.btn_login);
    }

    @Test
    public void loginOpensCourseList() throws Exception {
        LoginActivity activity = open(new Intent());
        login(activity, "teacher", "123456");
        // waitForStart returns null on timeout, so a missing start fails here with a
        // NullPointerException rather than an assertion message.
        Intent next = Screens.waitForStart(5000);
        assertEquals("com.zalrerex.cloudliveapp.activity.MyCourseActivity", next.getComponent().getClassName());
        assertEquals("teacher", DataRepository.getUser().xid);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldsAndWrongPasswordShowMessages() throws Exception {
        LoginActivity activity = open(new Intent());
        login(activity, "teacher", "");
        // The empty password is rejected before any request, so the toast is already shown once
        // click has idled the looper.
        assertEquals(activity.getString(R.string.loginInfo_cannot_empty), ShadowToast.getTextOfLatestToast());

        login(activity, "teacher", "wrong");
        // The wrong password does go to the server, so the toast only appears after its reply,
        // which may take up to 5 seconds.
        assertTrue(Screens.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(DataRepository.getUser());
    }

    @Test
    public void cancelledLoginsLateReplyDoesNotAnswerTheNextLogin() throws Exception {
        // Each login's request reaches the stand-in server only when the test releases it.
        List<CountDownLatch> releases = List.of(new CountDownLatch(1), new CountDownLatch(1));
        URI real = URI.create(TestServer.get().getUrl());
        // Port 0 lets the system choose a free port; the socket listens on loopback only, with a
        // backlog of 2.
        ServerSocket held = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        // Accepts exactly two connections, one relay thread each; closing held in finally makes a
        // pending accept throw and ends the loop.
        Thread proxy = new Thread(() -> {
            for (CountDownLatch release : releases) {
                try {
                    Socket app = held.accept();
                    new Thread(() -> relay(app, real, release)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        // Daemon, so an accept still blocked after the test cannot keep the JVM alive.
        proxy.setDaemon(true);
        proxy.start();
        ApiService.init("http://127.0.0.1:" + held.getLocalPort() + "/");
        try {
            LoginActivity activity = open(new Intent());
            login(activity, "teacher", "wrong");
            // Cancelling the progress dialog abandons the first login while its request is still
            // held by the relay.
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            login(activity, "teacher", "123456");
            // The cancelled login's reply reaches the main thread before the second one is sent.
            releases.get(0).countDown();
            long end = System.currentTimeMillis() + 10000;
            // Waits, without running it, until the main looper has work queued, which is the first
            // login's reply arriving, for up to 10 seconds.
            while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            releases.get(1).countDown();
            // Reaching the course list shows the late failure reply was not taken as the answer to
            // the second login.
            Intent next = Screens.waitForStart(5000);
            assertEquals("com.zalrerex.cloudliveapp.activity.MyCourseActivity", next.getComponent().getClassName());
            assertEquals("teacher", DataRepository.getUser().xid);
        } finally {
            // Restores the real base URL for later tests in this JVM, and closing held ends the
            // proxy thread.
            ApiService.init(real.toString());
            held.close();
        }
    }

    /** Forwards one connection of the app to the stand-in server once released. */
    private static void relay(Socket app, URI real, CountDownLatch release) {
        // Connects to the server before the wait, so the connection is open but carries nothing
        // until release; both sockets close when the app-to-server copy ends.
        try (app; Socket server = new Socket(real.getHost(), real.getPort())) {
            release.await();
            // The reply direction is copied on its own thread while this thread copies the
            // request.
            new Thread(() -> pipe(server, app)).start();
            pipe(app, server);
        } catch (Exception ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            // transferTo copies until the stream ends; an IOException such as a closed socket just
            // ends the copy.
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    @Test
    public void documentOpenedWhileLoggedOutGoesToImportAfterLogin() throws Exception {
        // The DOC_PATH extra must survive login and be passed on to ImportDocActivity unchanged.
        LoginActivity activity = open(new Intent().putExtra("DOC_PATH", "/sdcard/lesson.pdf"));
        login(activity, "teacher", "123456");
        Intent next = Screens.waitForStart(5000);
        assertEquals("com.zalrerex.cloudliveapp.activity.ImportDocActivity", next.getComponent().getClassName());
        assertEquals("/sdcard/lesson.pdf", next.getStringExtra("DOC_PATH"));
    }

    @Test
    public void contactUsAndDoubleBackExit() throws Exception {
        LoginActivity activity = open(new Intent());
        Screens.click(activity, R.id.tv_contact_us);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.contact_us), shadowOf(dialog).getTitle().toString());

        // The first back press only shows the exit toast; the second, right after it, finishes the
        // activity once the looper has run.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.click_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
