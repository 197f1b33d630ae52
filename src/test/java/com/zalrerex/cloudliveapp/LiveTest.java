/*
 * Drives the live-broadcast screen under Robolectric through whole scenarios: starting and
 * stopping a push, toggling mic and camera, switching quality, chat, member lists, network loss
 * and kicks, while socket.io student clients sit in the room and record what they hear. Each test
 * calls open to log in and enter a new course, which registers every created screen in the screens
 * list so tearDown can destroy whatever is still alive. Then start presses the start button and
 * waits until the stop button shows and the publisher reports publishing. The server is shared by
 * every test in the class; two tests override its answer for the push authorisation path and
 * remove that override in a finally block. Checks poll with waitFor because socket and HTTP
 * replies arrive on other threads.
 */
package com.zalrerex.cloudliveapp;

import static com.zalrerex.cloudliveapp.LiveRoom.alert;
import static com.zalrerex.cloudliveapp.LiveRoom.confirm;
import static com.zalrerex.cloudliveapp.LiveRoom.dialog;
import static com.zalrerex.cloudliveapp.LiveRoom.field;
import static com.zalrerex.cloudliveapp.LiveRoom.network;
import static com.zalrerex.cloudliveapp.LiveRoom.popup;
import static com.zalrerex.cloudliveapp.LiveRoom.record;
import static com.zalrerex.cloudliveapp.LiveRoom.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zalrerex.cloudliveapp.activity.LifeActivity;
import com.zalrerex.cloudliveapp.activity.TestCameraActivity;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.bean.CourseUploadInfo;
import com.zalrerex.cloudlivepublish.presenter.SocketManager;
import com.zalrerex.livestreaming.StreamPublisher;
import com.zalrerex.stubserver.StubServer;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The life broadcast's jobs through its screen against the stand-in server, with students
 * (socket.io clients) in the teacher's room.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveTest {
    /**
     * Fetched once per class in startServer; tests change its answers map, so any override must be
     * undone before the test ends or later tests see it.
     */
    private static StubServer server;
    /**
     * Every activity controller a test opened, including those LiveRoom.enterNewCourse adds on the
     * way in; tearDown walks it to destroy survivors, and the kick test checks that each one is
     * finishing.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Student clients that record the live:cmd, live:stop and chat:msg events, so tests can wait
     * until a given payload has been heard.
     */
    private final Students students = new Students("live:cmd", "live:stop", "chat:msg");
    /**
     * Set only by open, so text and publisher must not be called before open; the camera test
     * never sets it.
     */
    private LifeActivity life;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Before
    public void setUp() {
        // Turned on before each test, and tearDown destroys the router instance, so no test sees
        // another test's router.
        ARouter.openDebug();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage with 1 << 20 = 1,048,576 blocks in total, free and available, so the
        // free-space check before a push passes; refusedStartShowsItsMessage lowers it and then
        // restores this value.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void tearDown() {
        // Student sockets are closed first, then only screens not yet destroyed are taken through
        // pause, stop and destroy, so a screen a test already destroyed is not destroyed twice.
        students.leave();
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        ARouter.getInstance().destroy();
    }

    @Test
    public void startAndStopTellTheRoom() throws Exception {
        open("teacher", "123456");
        students.join("Tom", "user");
        start();
        waitFor(() -> students.heard("live:cmd", "camera_streaming") && students.heard("live:cmd", "open_camera"));
        assertTrue(publisher().isPublishing());
        Screens.save(life, "life");

        CourseUploadInfo record = record();
        assertTrue(record.getTotalSize() > 0);

        // Wi-Fi is set before stopping; backWhileLiveAsksToStopFirst shows that on mobile data an
        // extra upload confirm appears, which this test does not answer.
        network(ConnectivityManager.TYPE_WIFI);
        Screens.click(life, R.id.iv_live_stop);
        confirm("确定结束直播吗？");
        waitFor(() -> life.findViewById(R.id.iv_live_start).getVisibility() == View.VISIBLE);
        waitFor(() -> students.heard("live:stop", ""));
        assertFalse(publisher().isPublishing());
        waitFor(() -> record().getStatus() == CourseUploadInfo.STATUS_FINISHED);
    }

    @Test
    public void refusedStartShowsItsMessage() throws Exception {
        open("assistant", "654321");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        Screens.click(life, R.id.iv_live_start);
        assertEquals("存储空间不足，请清理后再开始直播", alert());

        // Restores the 1 << 20 blocks from setUp so the second press gets past the storage check.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        Screens.click(life, R.id.iv_live_start);
        waitFor(() -> "开始直播失败".contentEquals(text(R.id.tv_startOrStop_live)));
        assertEquals(View.VISIBLE, life.findViewById(R.id.iv_live_start).getVisibility());
        assertFalse(publisher().isPublishing());
    }

    @Test
    public void togglesMicCameraAndSwap() throws Exception {
        open("teacher", "123456");
        students.join("Tom", "user");
        start();
        Screens.click(life, R.id.iv_toggle_voice);
        assertEquals("声音已关闭", text(R.id.tv_startOrStop_live));
        assertTrue(publisher().isMute());

        waitFor(() -> students.heard("live:cmd", "open_camera"));
        Screens.click(life, R.id.iv_toggle_camera);
        assertEquals(View.VISIBLE, life.findViewById(R.id.iv_close_video_bg).getVisibility());
        assertFalse(publisher().isVideoEnabled());
        waitFor(() -> students.heard("live:cmd", "close_camera"));

        Screens.click(life, R.id.iv_toggle_camera);
        boolean front = publisher().isFrontCamera();
        Screens.click(life, R.id.iv_swap_camera);
        assertEquals(!front, publisher().isFrontCamera());

        LiveRoom.pinch(life.findViewById(R.id.video_layout), 200, 500);
        assertTrue(publisher().getZoom() > 0);
    }

    @Test
    public void switchesPictureQualityWhileLive() throws Exception {
        open("teacher", "123456");
        students.join("Tom", "user");
        start();
        assertEquals("高清", text(R.id.tv_switch_definition));
        Screens.click(life, R.id.tv_switch_definition);
        RecyclerView list = popup().getContentView().findViewById(R.id.rv_dinifition);
        // The popup's RecyclerView lays out its rows only when the main looper runs, so before
        // this idle findViewHolderForAdapterPosition would find no holder.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("标清", text(R.id.tv_switch_definition));
        assertEquals(View.VISIBLE, life.findViewById(R.id.ll_switching).getVisibility());
        waitFor(() -> students.heard("live:cmd", "stop_camera_streaming") && publisher().isPublishing());
        assertEquals(800, publisher().getVideoConfig().getBitrate());
        assertEquals(View.VISIBLE, life.findViewById(R.id.iv_live_stop).getVisibility());
    }

    @Test
    public void chatGoesBothWays() throws Exception {
        open("teacher", "123456");
        Socket tom = students.join("Tom", "user");
        Screens.click(life, R.id.btn_input);
        android.app.Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_message)).setText("Hello class");
        input.findViewById(R.id.btn_send_message).performClick();
        waitFor(() -> students.heard("chat:msg", "Hello class"));
        assertFalse(input.isShowing());

        tom.emit("chat:send", new JSONObject().put("msg", "Hi [smile]"));
        RecyclerView chat = life.findViewById(R.id.rv_simple_chat);
        // Two items: the teacher's own message at index 0 and Tom's at index 1.
        waitFor(() -> chat.getAdapter().getItemCount() == 2);
        // Same layout pass as in the quality test, needed before row 1 has a view holder.
        shadowOf(Looper.getMainLooper()).idle();
        View row = chat.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Tom", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Hi [smile]", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void showsMemberCountAndList() throws Exception {
        open("teacher", "123456");
        students.join("Tom", "user");
        Socket ann = students.join("Ann", "user");
        waitFor(() -> "在线 3 人".contentEquals(text(R.id.tv_online_member)));
        Screens.click(life, R.id.tv_online_member);
        View list = popup().getContentView();
        waitFor(() -> "(3)".contentEquals(((TextView) list.findViewById(R.id.tv_online_num)).getText()));
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.rcv_num_list)).getAdapter().getItemCount());
        ann.disconnect();
        waitFor(() -> "在线 2 人".contentEquals(text(R.id.tv_online_member)));
    }

    @Test
    public void joiningStudentIsAnnouncedButNotAnAdmin() throws Exception {
        open("teacher", "123456");
        students.join("Boss", "spadmin");
        students.join("Tom", "user");
        View tips = life.findViewById(R.id.ll_enter_tips);
        waitFor(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals("Tom", ((TextView) tips.findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void networkChangesWhileLive() throws Exception {
        open("teacher", "123456");
        start();
        network(ConnectivityManager.TYPE_MOBILE);
        waitFor(() -> "连接到移动网络".equals(ShadowToast.getTextOfLatestToast()));
        network(-1);
        waitFor(() -> "网络未连接".equals(ShadowToast.getTextOfLatestToast()) && !publisher().isPublishing());
        network(ConnectivityManager.TYPE_WIFI);
        waitFor(() -> publisher().isPublishing());
        assertEquals(View.VISIBLE, life.findViewById(R.id.iv_live_stop).getVisibility());
    }

    @Test
    public void stopWhileReconnectingFinishes() throws Exception {
        open("teacher", "123456");
        students.join("Tom", "user");
        start();
        network(-1);
        // Past the publisher's own reconnect: the push is restarted every 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Screens.click(life, R.id.iv_live_stop);
        confirm("确定结束直播吗？");
        waitFor(() -> students.heard("live:stop", "") && life.findViewById(R.id.iv_live_start).getVisibility() == View.VISIBLE);
        // No push starts again after the stop: no late failure shows.
        ShadowToast.reset();
        // Five more seconds of looper time, then a real 500 ms so background threads can post
        // back, then one idle to run what they posted; any late retry would leave a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushAuthorisationAnsweringAnErrorStatusFailsThePush() throws Exception {
        open("teacher", "123456");
        server.answers.put("/api/live/auth", reply -> {
            throw new IllegalStateException("auth down");
        });
        try {
            Screens.click(life, R.id.iv_live_start);
            waitFor(() -> "推流失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Removed in finally so that later tests get the normal reply even if the wait fails.
            server.answers.remove("/api/live/auth");
        }
        assertFalse(publisher().isPublishing());
    }

    @Test
    public void stopWhilePushIsAuthorisedDoesNotPushAfterwards() throws Exception {
        open("teacher", "123456");
        CountDownLatch stopped = new CountDownLatch(1);
        server.answers.put("/api/live/auth", reply -> {
            try {
                stopped.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return reply;
        });
        try {
            Screens.click(life, R.id.iv_live_start);
            waitFor(() -> life.findViewById(R.id.iv_live_stop).getVisibility() == View.VISIBLE);
            Screens.click(life, R.id.iv_live_stop);
            confirm("确定结束直播吗？");
            waitFor(() -> life.findViewById(R.id.iv_live_start).getVisibility() == View.VISIBLE);
        } finally {
            server.answers.remove("/api/live/auth");
            // The override is removed before the latch is released, and the release sits in
            // finally so the held server call is never left blocked if a wait fails.
            stopped.countDown();
        }
        // The authorisation answers after the stop.
        Object auth = field(field(field(life, "mLiveInPresenterImpl"), "streamPresenter"), "liveStreamAuthModel");
        waitFor(() -> field(auth, "call") == null);
        // A real 100 ms lets the reply's background work post to the main thread, then a second of
        // looper time runs it; publishing must still be off.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(publisher().isPublishing());
    }

    @Test
    public void backWhileLiveAsksToStopFirst() throws Exception {
        open("teacher", "123456");
        start();
        life.onBackPressed();
        assertEquals("正在直播，请先结束直播再退出", alert());
        network(ConnectivityManager.TYPE_MOBILE);
        Screens.click(life, R.id.iv_live_stop);
        confirm("确定结束直播吗？");
        waitFor(() -> life.findViewById(R.id.iv_live_start).getVisibility() == View.VISIBLE);
        confirm("当前为移动网络，上传录播课程会消耗流量，是否现在上传？");
        waitFor(() -> record().getStatus() == CourseUploadInfo.STATUS_FINISHED);
        Screens.click(life, R.id.iv_back);
        confirm("确定退出直播间吗？");
        assertTrue(life.isFinishing());
    }

    @Test
    public void kickedByAdminLogsOutAndClosesEveryScreen() throws Exception {
        open("teacher", "123456");
        start();
        students.join("Boss", "spadmin").emit("zhubo:kick", new JSONObject());
        waitFor(() -> dialog("你已被管理员踢下线！") != null);
        dialog("你已被管理员踢下线！").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's button posted, so the logout and the finishing of screens
        // have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DataRepository.getUser());
        for (ActivityController<?> screen : screens) {
            assertTrue(screen.get().isFinishing());
        }
    }

    @Test
    public void tapOnVideoTogglesBarAndGuideShowsOnFirstLaunches() throws Exception {
        open("teacher", "123456");
        life.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("点击这里开始直播", ((TextView) popup().getContentView()).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(popup().isShowing());

        View bar = life.findViewById(R.id.operation_bar);
        Screens.click(life, R.id.video_layout);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        Screens.click(life, R.id.video_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void cameraTestScreenHoldsCameraWhileShown() throws Exception {
        ActivityController<TestCameraActivity> screen = Robolectric.buildActivity(TestCameraActivity.class).setup();
        screens.add(screen);
        Camera camera = (Camera) field(screen.get(), "camera");
        assertFalse(shadowOf(camera).isReleased());
        screen.pause();
        assertNull(field(screen.get(), "camera"));
        assertTrue(shadowOf(camera).isReleased());
    }

    /** Logs in, makes a life course under way and enters it from the course list. */
    private void open(String id, String pwd) throws Exception {
        // The intent comes from LiveRoom.enterNewCourse, which also registers the screens it opens
        // in the screens list; room events need the socket, so the method waits until
        // SocketManager reports a connection.
        ActivityController<LifeActivity> screen = Robolectric.buildActivity(LifeActivity.class,
                LiveRoom.enterNewCourse(server, id, pwd, 2, screens)).setup();
        screens.add(screen);
        life = screen.get();
        waitFor(() -> SocketManager.getInstance().isConnected());
    }

    /**
     * Waits for both the stop button and publishing, so callers can check the publisher straight
     * away.
     */
    private void start() throws Exception {
        Screens.click(life, R.id.iv_live_start);
        waitFor(() -> life.findViewById(R.id.iv_live_stop).getVisibility() == View.VISIBLE && publisher().isPublishing());
    }

    /**
     * Read from life on each call, so it is valid only after open.
     */
    private StreamPublisher publisher() throws Exception {
        return LiveRoom.publisher(life);
    }

    /**
     * Returns the view's CharSequence itself, which is why callers compare with contentEquals or
     * against strings they expect.
     */
    private CharSequence text(int id) {
        return ((TextView) life.findViewById(id)).getText();
    }
}
