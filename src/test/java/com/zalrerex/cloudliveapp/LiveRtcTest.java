/*
 * Drives the interactive-class live screen (LiveRtcActivity) under Robolectric against the test
 * server, with students joining the room as socket.io clients whose heard events the tests search.
 * Each test calls open() to enter a fresh course of mode 5 from the course list, then start() and
 * openMic() as it needs; helpers reach the screen's private pop managers and presenters by
 * reflection through LiveRoom.field. Letting a student up pairs the screen's confirmation with an
 * RtcEngine the test makes and joins to the teacher's channel, and RtcEngine.inChannel reads the
 * channel's mix back. tearDown ends any live still going, then releases the students, the engines
 * and the screens, in that order.
 */
package com.zalrerex.cloudliveapp;

import static com.zalrerex.cloudliveapp.LiveRoom.alert;
import static com.zalrerex.cloudliveapp.LiveRoom.confirm;
import static com.zalrerex.cloudliveapp.LiveRoom.dialog;
import static com.zalrerex.cloudliveapp.LiveRoom.field;
import static com.zalrerex.cloudliveapp.LiveRoom.network;
import static com.zalrerex.cloudliveapp.LiveRoom.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrerex.cloudliveapp.activity.LiveRtcActivity;
import com.zalrerex.cloudliveapp.view.HorizontalScrollListView;
import com.zalrerex.cloudlivepublish.interfaces.IWhiteBoard;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.bean.DocDataBean;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;
import com.zalrerex.cloudlivepublish.presenter.SocketManager;
import com.zalrerex.stubserver.StubServer;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The interactive class's jobs through its screen against the stand-in server: students are
 * socket.io clients in the teacher's room, with an RTC engine of their own once let up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LiveRtcTest {
    private static StubServer server;
    /**
     * Every controller built: the course lists added by LiveRoom.enterNewCourse and the live
     * screens added by open and reenter; tearDown destroys each one not yet destroyed.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The event names given here are the ones the tests later search with students.heard and
     * last().
     */
    private final Students students = new Students("live:stop", "rtc:open", "rtc:close", "rtc:up", "rtc:kick",
            "rtc:audio", "rtc:video", "rtc:draw", "whiteboard:operate");
    /**
     * Engines made by up(), in the order students were let up, so engines.get(0) belongs to the
     * first student let up and engines.get(8) to the ninth.
     */
    private final List<RtcEngine> engines = new ArrayList<>();
    /**
     * The current live screen, replaced by reenter; it stays null in a test that never opens one,
     * which tearDown checks.
     */
    private LiveRtcActivity rtc;
    /**
     * Its xid names the RTC channel and student engines' channel, its accessToken signs uploads;
     * set by open() or by a direct login when a test needs it before the screen exists.
     */
    private UserBean teacher;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    /** The teacher ends a live still going, as the screen asks before leaving. */
    @After
    public void tearDown() throws Exception {
        // The finally block releases students, engines and screens even when ending the live fails
        // an assertion.
        try {
            // living_iv is selected while the live runs (start() waits for exactly that), so only
            // a running live is ended.
            if (rtc != null && !rtc.isDestroyed() && rtc.findViewById(R.id.living_iv).isSelected()) {
                Screens.click(rtc, R.id.living_iv);
                // confirm first asserts the latest dialog's message, so a different dialog showing
                // here fails the teardown.
                confirm("确定结束直播吗？");
                waitFor(() -> !rtc.findViewById(R.id.living_iv).isSelected());
            }
        } finally {
            students.leave();
            for (RtcEngine engine : engines) {
                engine.destroy();
            }
            for (ActivityController<?> screen : screens) {
                // reenter has already destroyed the screen it replaced, so that controller is
                // skipped here.
                if (!screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                }
            }
        }
    }

    @Test
    public void openingTheCourseRestoresTheBoardFromItsSavedSteps() throws Exception {
        // Logged in directly because the document upload and the early socket below need the token
        // before open() runs.
        teacher = TestServer.login("teacher", "123456");
        String docId = document("Optics", 3);
        // A connection of its own, made with socket()'s forceNew option, standing in for an
        // earlier session of the teacher.
        Socket earlier = socket("token=" + teacher.accessToken);
        try {
            // The two step payloads go to the room as written; what the screen rebuilds from them
            // is checked after open().
            earlier.emit("whiteboard:operate", new JSONObject().put("t", 51).put("c", server.getUrl() + "api/doc/detail?docId=" + docId + "|0"));
            earlier.emit("whiteboard:operate", new JSONObject().put("t", 5).put("c", "2|3|page_3.png"));
            // The answer to a later event shows the room has the steps.
            ack(earlier, "member:list", new JSONObject());
        } finally {
            // Disconnected in finally so the early connection never stays in the room for the
            // screen or later tests.
            earlier.disconnect();
        }
        open();
        // The page label and the hidden add-board prompt together show the board was rebuilt from
        // the saved steps.
        waitFor(() -> "03/03".contentEquals(text(R.id.tv_page_label)) && !rtc.findViewById(R.id.add_whiteboard_fl).isShown());
        assertEquals(3, board().getTotalPage());
        assertTrue(rtc.findViewById(R.id.iv_pre_page).isShown());
        // The class goes on; its end (tearDown) drops the saved step for the tests after.
        start();
    }

    @Test
    public void recoveryWithoutADocumentLeavesTheAddBoardPrompt() throws Exception {
        open();
        // The saved board step named no document, so no board was put up.
        rtc.onRecoverSuccess(false);
        assertTrue(rtc.findViewById(R.id.add_whiteboard_fl).isShown());
    }

    @Test
    public void startsAndStopsTheLiveThroughTheEngine() throws Exception {
        open();
        // Tom joins before the live starts, so he is in the room when the live begins.
        students.join("Tom", "user");
        start();
        // The engine the screen joined to the channel named by the teacher's xid; the transcoding
        // holds one user, since nobody is up yet.
        RtcEngine engine = RtcEngine.inChannel(teacher.xid, 1);
        assertEquals(480, engine.getLiveTranscoding().width);
        assertEquals(1, engine.getLiveTranscoding().getUsers().size());
        // The URL doubles as the failure message, so a mismatch shows what was published.
        assertTrue(engine.getPublishUrls().get(0), engine.getPublishUrls().get(0).matches("rtmp://.*\\?key=.*"));
        assertEquals(1, videos().getAdapter().getItemCount());
        assertEquals("直播已开始", text(R.id.tv_startOrStop_live).toString());
        // substring(6) keeps the seconds of an "HH:MM:SS" label: "00:00:05" gives 5, so after two
        // seconds the label must read "00:00:07".
        int seconds = Integer.parseInt(text(R.id.activity_rtc_play_total_time_tv).toString().substring(6));
        // idleFor advances the main looper's clock, so the timer ticks twice without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(String.format("00:00:%02d", seconds + 2), text(R.id.activity_rtc_play_total_time_tv).toString());
        Screens.save(rtc, "live_rtc");

        Screens.click(rtc, R.id.living_iv);
        confirm("确定结束直播吗？");
        waitFor(() -> !rtc.findViewById(R.id.living_iv).isSelected() && students.heard("live:stop", ""));
        // After the end the channel has no engine left, so inChannel gives null.
        assertNull(RtcEngine.inChannel(teacher.xid, 1));
    }

    @Test
    public void opensAndClosesTheMic() throws Exception {
        open();
        Socket tom = students.join("Tom", "user");
        Screens.click(rtc, R.id.rtc_iv);
        // Clicking the mic button before the live starts only shows a toast; the live is started
        // next.
        assertEquals("直播未开始", ShadowToast.getTextOfLatestToast());
        start();
        openMic();
        waitFor(() -> students.heard("rtc:open", ""));
        Screens.click(rtc, R.id.rtc_iv);
        confirm("确定关闭连麦吗？连麦中的学生将全部下麦");
        // Closing the mic needs both the button deselected and the students told.
        waitFor(() -> !rtc.findViewById(R.id.rtc_iv).isSelected() && students.heard("rtc:close", ""));
        // The members stay listed after the mic closes, and one who leaves goes from the list.
        Screens.click(rtc, R.id.user_list_iv);
        // One row, Tom's: he stays listed after the mic closes, and his disconnect below empties
        // the list.
        waitFor(() -> userRows().getAdapter().getItemCount() == 1);
        tom.disconnect();
        waitFor(() -> userRows().getAdapter().getItemCount() == 0);
    }

    @Test
    public void applicantIsLetUpHasMediaAndPenToggledAndIsKicked() throws Exception {
        open();
        start();
        openMic();
        // ack waits for the room's answer, so the application is on record before the badge count
        // is checked.
        ack(students.join("Tom", "user"), "rtc:apply", new JSONObject());
        waitFor(() -> (int) field(rtc, "redApplyNum") == 1);
        Screens.click(rtc, R.id.user_list_iv);
        // Opening the user list clears the count of applications not yet seen.
        assertEquals(0, (int) field(rtc, "redApplyNum"));
        waitFor(() -> "在线 1 人，申请连麦 1 人".contentEquals(memberCount())
                && icon(row(0, R.id.rtc_iv)) == R.mipmap.pop_user_list_rtc_applying);

        int xid = up(0);
        // Two users in the mix: the teacher and the student just let up.
        assertEquals(2, RtcEngine.inChannel(teacher.xid, 1).getLiveTranscoding().getUsers().size());
        waitFor(() -> icon(row(0, R.id.rtc_iv)) == R.mipmap.pop_user_list_rtc_allow);
        // Each of the row's audio, video and pen buttons flips its own icon; the waits check each
        // change before the next click.
        row(0, R.id.audio_iv).performClick();
        waitFor(() -> icon(row(0, R.id.audio_iv)) == R.mipmap.pop_user_list_audio_close);
        row(0, R.id.video_iv).performClick();
        waitFor(() -> icon(row(0, R.id.video_iv)) == R.mipmap.pop_user_list_video_close);
        row(0, R.id.draw_iv).performClick();
        waitFor(() -> icon(row(0, R.id.draw_iv)) == R.mipmap.pop_user_list_draw_open);
        // The pen grant names the student's xid, and the video change carries status 0 after the
        // camera was turned off.
        waitFor(() -> students.heard("rtc:draw", "\"userId\":" + xid) && students.heard("rtc:video", "\"status\":0"));
        Screens.save(rtc, "live_rtc_user_list");

        // On a student who is up, the same row button lowers them, after its own confirmation.
        row(0, R.id.rtc_iv).performClick();
        confirm("确定让该学生下麦吗？");
        // Lowering the student leaves only the teacher's tile and puts the row back to the default
        // icon.
        waitFor(() -> videos().getAdapter().getItemCount() == 1 && icon(row(0, R.id.rtc_iv)) == R.mipmap.pop_user_list_icon_default);
        assertEquals(1, RtcEngine.inChannel(teacher.xid, 1).getLiveTranscoding().getUsers().size());
    }

    @Test
    public void withdrawnApplicantAndDroppedStudentLeaveNoRows() throws Exception {
        open();
        start();
        openMic();
        // The list is open before anyone applies, so its rows follow each application as it
        // arrives.
        Screens.click(rtc, R.id.user_list_iv);
        Socket ann = students.join("Ann", "user");
        ack(ann, "rtc:apply", new JSONObject());
        Socket tom = students.join("Tom", "user");
        ack(tom, "rtc:apply", new JSONObject());
        // Two applicants listed, with the second row showing the applying icon too.
        waitFor(() -> userRows().getAdapter().getItemCount() == 2 && icon(row(1, R.id.rtc_iv)) == R.mipmap.pop_user_list_rtc_applying);
        // Whoever heads the list goes up; that student's engine becomes engines.get(0).
        up(0);
        ack(ann, "rtc:cancel", new JSONObject());
        waitFor(() -> memberCount().toString().endsWith("申请连麦 0 人"));
        ann.disconnect();
        tom.disconnect();
        // The student's media runs through the test's own engine, so their tile goes only when
        // that engine leaves, not when the socket drops.
        engines.get(0).leaveChannel();
        waitFor(() -> userRows().getAdapter().getItemCount() == 0 && videos().getAdapter().getItemCount() == 1);
    }

    @Test
    public void studentWaitingForAPlaceInTheMixLeavesWithoutTakingOne() throws Exception {
        open();
        start();
        openMic();
        Screens.click(rtc, R.id.user_list_iv);
        // The teacher and eight students fill the mix's nine places; the ninth student waits.
        for (int i = 0; i < 9; i++) {
            // A copy of the count for the lambda below, which cannot capture the changing loop
            // variable i.
            int rows = i + 1;
            ack(students.join("S" + i, "user"), "rtc:apply", new JSONObject());
            // Applicants head the list.
            waitFor(() -> userRows().getAdapter().getItemCount() == rows && icon(row(0, R.id.rtc_iv)) == R.mipmap.pop_user_list_rtc_applying);
            // The newest applicant heads the list, so row 0 is always the student who just
            // applied.
            up(0);
        }
        // Nine users in the mix after nine students went up, since one of them waits.
        assertEquals(9, RtcEngine.inChannel(teacher.xid, 1).getLiveTranscoding().getUsers().size());
        // The ninth student's engine, the one still waiting for a place.
        engines.get(8).leaveChannel();
        // Tiles drop from ten (teacher plus nine students) to nine.
        waitFor(() -> videos().getAdapter().getItemCount() == 9);
        // The mix still holds nine users: the waiting student leaves without having taken a place.
        assertEquals(9, RtcEngine.inChannel(teacher.xid, 1).getLiveTranscoding().getUsers().size());
    }

    @Test
    public void studentsInTheRoomBeforeTheTeacherAreListedAndCounted() throws Exception {
        // The teacher is logged in before the students join, since open() runs only after them.
        teacher = TestServer.login("teacher", "123456");
        Socket tom = students.join("Tom", "user");
        students.join("Ann", "user");
        open();
        Screens.click(rtc, R.id.user_list_iv);
        // Students who joined before the screen connected are listed and counted once it opens.
        waitFor(() -> userRows().getAdapter().getItemCount() == 2
                && "在线 2 人，申请连麦 0 人".contentEquals(memberCount()));
        tom.disconnect();
        waitFor(() -> userRows().getAdapter().getItemCount() == 1);
    }

    @Test
    public void applicationKeptByTheRoomIsListedOnReentryAndCanBeWithdrawn() throws Exception {
        open();
        start();
        openMic();
        Socket tom = students.join("Tom", "user");
        ack(tom, "rtc:apply", new JSONObject());
        waitFor(() -> (int) field(rtc, "redApplyNum") == 1);
        // The application is counted on the screen before it dies, then reenter brings a new
        // screen up on the same course.
        reenter();
        // The new screen comes up with the live not running, so it is started again.
        start();
        Screens.click(rtc, R.id.user_list_iv);
        waitFor(() -> "在线 1 人，申请连麦 1 人".contentEquals(memberCount())
                && icon(row(0, R.id.rtc_iv)) == R.mipmap.pop_user_list_rtc_applying);
        // The withdrawal reaches the new screen and the count falls back to zero.
        ack(tom, "rtc:cancel", new JSONObject());
        waitFor(() -> "在线 1 人，申请连麦 0 人".contentEquals(memberCount()));
    }

    @Test
    public void teacherTogglesOwnMicAndCameraAndSwapsCamera() throws Exception {
        open();
        start();
        // The opened user list also carries the teacher's own media controls and name line.
        Screens.click(rtc, R.id.user_list_iv);
        RtcEngine engine = RtcEngine.inChannel(teacher.xid, 1);
        assertEquals("教师：Teacher Wang", ((TextView) userList().findViewById(R.id.teacher_name_tv)).getText().toString());
        userList().findViewById(R.id.audio_iv).performClick();
        // Muting is checked both on the engine and on the list's icon.
        waitFor(() -> engine.isLocalAudioMuted() && icon(userList().findViewById(R.id.audio_iv)) == R.mipmap.pop_user_list_audio_close);
        userList().findViewById(R.id.camera_iv).performClick();
        waitFor(() -> engine.isLocalVideoMuted() && icon(userList().findViewById(R.id.camera_iv)) == R.mipmap.pop_user_list_video_close);
        userList().findViewById(R.id.swap_camera_iv).performClick();
        // Idle runs the posted camera swap; the check needs no wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(engine.isFrontCamera());
    }

    @Test
    public void penSectorSetsToolStrokeAndColourAndDrawsOnTheBoard() throws Exception {
        open();
        // Puts a blank board up so the pen has something to draw on.
        Screens.click(rtc, R.id.add_whiteboard_tv);
        students.join("Tom", "user");
        start();
        Screens.click(rtc, R.id.sector_layout_cmd_iv);
        ((ViewGroup) field(field(rtc, "mDrawAndStrokePopManager"), "toolRow")).getChildAt(1).performClick();
        Screens.click(rtc, R.id.sector_layout_stroke_cv);
        ((ViewGroup) field(field(rtc, "mDrawAndStrokePopManager"), "strokeRow")).getChildAt(2).performClick();
        Screens.click(rtc, R.id.sector_layout_color_cv);
        ((List<View>) field(field(rtc, "mColorViewPopManager"), "swatches")).get(3).performClick();
        IWhiteBoard.WhiteBoardPresenter board = board();
        assertEquals(1, board.getDrawType());
        assertEquals(8, board.getStrokeSize());
        assertEquals(0xff1188ff, board.getPaintColor());
        // The colour button keeps the chosen colour in its own field as well as the presenter.
        assertEquals(0xff1188ff, (int) field(rtc.findViewById(R.id.sector_layout_color_cv), "color"));
        // The command button's background switches to the drawable of the chosen tool.
        assertEquals(R.drawable.panel_line, shadowOf(rtc.findViewById(R.id.sector_layout_cmd_iv).getBackground()).getCreatedFromResId());
        View view = rtc.findViewById(R.id.ppt_container);
        long t = SystemClock.uptimeMillis();
        // One stroke from (40, 40) to (200, 120) on the board's container, over a tenth of a
        // second.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 120, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 120, 0));
        // The stroke goes out to the students as a board step of type 1.
        waitFor(() -> students.heard("whiteboard:operate", "\"t\":1"));
        Screens.click(rtc, R.id.sector_layout_eraser_iv);
        // The eraser button sets the presenter's eraser flag.
        assertTrue((boolean) field(board, "eraser"));
        Screens.save(rtc, "live_rtc_pen");
    }

    @Test
    public void libraryDocumentLoadsThroughTheDocumentsPopWithPagesAndThumbnails() throws Exception {
        teacher = TestServer.login("teacher", "123456");
        document("Waves", 3);
        open();
        // EventBus posts a SubscriberExceptionEvent when any subscriber throws, so this catches
        // failures inside the screen's handlers during the load.
        SubscriberErrors errors = new SubscriberErrors();
        EventBus.getDefault().register(errors);
        // The document's pages follow the board's earlier ones: with one page before, the label
        // below must read "02/04".
        int before = load("Waves");
        String label = String.format("%02d/%02d", before + 1, before + 3);
        waitFor(() -> label.contentEquals(text(R.id.tv_page_label)) && rtc.findViewById(R.id.iv_next_page).isShown());
        Screens.click(rtc, R.id.iv_next_page);
        assertEquals(String.format("%02d/%02d", before + 2, before + 3), text(R.id.tv_page_label).toString());
        // Tapping the page label opens the thumbnail strip.
        Screens.click(rtc, R.id.tv_page_label);
        assertTrue(rtc.findViewById(R.id.ll_thumbList_layout).isShown());
        HorizontalScrollListView thumbs = rtc.findViewById(R.id.lv_thumbImage_list);
        // Selects the document's third thumbnail through the listener, as a tap would.
        thumbs.getOnItemSelectedListener().onItemSelected(thumbs, thumbs.getChildAt(before + 2), before + 2, before + 2);
        assertEquals(String.format("%02d/%02d", before + 3, before + 3), text(R.id.tv_page_label).toString());
        // Choosing a thumbnail jumps to that page and closes the strip.
        assertFalse(rtc.findViewById(R.id.ll_thumbList_layout).isShown());
        // Unregistered before the assertion so a failure cannot leave the subscriber attached for
        // later tests.
        EventBus.getDefault().unregister(errors);
        assertTrue(errors.events.isEmpty());
    }

    @Test
    public void documentLoadedWhileLiveIsBackAtItsPageOnReentry() throws Exception {
        teacher = TestServer.login("teacher", "123456");
        document("Sound", 3);
        open();
        start();
        load("Sound");
        waitFor(() -> "01/03".contentEquals(text(R.id.tv_page_label)) && rtc.findViewById(R.id.iv_next_page).isShown());
        Screens.click(rtc, R.id.iv_next_page);
        reenter();
        // The new screen restores the document at its second page, where the teacher left it.
        waitFor(() -> "02/03".contentEquals(text(R.id.tv_page_label)));
        // Started again so that tearDown ends the live on this course.
        start();
    }

    @Test
    public void documentLoadedAfterABlankPageIsBackAtItsOwnPageOnEachReentry() throws Exception {
        teacher = TestServer.login("teacher", "123456");
        document("Light", 5);
        open();
        Screens.click(rtc, R.id.add_whiteboard_tv);
        start();
        load("Light");
        // One blank page and five document pages make six, with the document's first page second.
        waitFor(() -> "02/06".contentEquals(text(R.id.tv_page_label)));
        Screens.click(rtc, R.id.iv_next_page);
        reenter();
        // On reentry only the document is restored, at its own second page out of five.
        waitFor(() -> "02/05".contentEquals(text(R.id.tv_page_label)));
        // Page changes after a recovery count on the board that holds the document alone.
        start();
        // This page change, made after the recovery, is counted on the five-page board.
        Screens.click(rtc, R.id.iv_next_page);
        reenter();
        waitFor(() -> "03/05".contentEquals(text(R.id.tv_page_label)));
        start();
    }

    @Test
    public void chatPopShowsAStudentsMessageAndItsBadge() throws Exception {
        open();
        // A student's chat message sent through the room; ack waits for its answer.
        ack(students.join("Tom", "user"), "chat:send", new JSONObject().put("msg", "hello"));
        ListView messages = (ListView) field(field(rtc, "chatPopManager"), "mChatLV");
        waitFor(() -> messages.getAdapter().getCount() == 1);
        // The badge reads -1 while the chat pop is closed; opening the pop sets it to 0.
        assertEquals(-1, (int) field(field(rtc, "qBadgeView"), "badgeNumber"));
        Screens.click(rtc, R.id.chat_iv);
        assertEquals(0, (int) field(field(rtc, "qBadgeView"), "badgeNumber"));
        // Renders the first row through the adapter to read the message it shows.
        assertEquals("hello", ((TextView) messages.getAdapter().getView(0, null, messages).findViewById(R.id.rtc_chat_msg_tv)).getText().toString());
    }

    @Test
    public void networkChangesAndBackAskBeforeLeaving() throws Exception {
        open();
        // With no network the bad-network bar shows; before the live, a mobile network just hides
        // it.
        network(-1);
        assertTrue(rtc.findViewById(R.id.ll_bad_netStatus).isShown());
        network(ConnectivityManager.TYPE_MOBILE);
        assertFalse(rtc.findViewById(R.id.ll_bad_netStatus).isShown());
        start();
        network(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi coming back during the live is announced with a dialog that must be confirmed.
        confirm("网络已恢复");
        rtc.onBackPressed();
        // Back during the live is refused with a dialog.
        confirm("正在直播，请先结束直播再退出");
        network(ConnectivityManager.TYPE_MOBILE);
        // The negative answer on the mobile-network dialog leads to the end-live confirmation
        // below.
        dialog("当前为移动网络，继续直播会消耗流量，是否继续？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        confirm("确定结束直播吗？");
        waitFor(() -> !rtc.findViewById(R.id.living_iv).isSelected());
        rtc.onBackPressed();
        // Once the live has ended, back asks to leave and confirming finishes the screen.
        confirm("确定退出直播间吗？");
        assertTrue(rtc.isFinishing());
    }

    @Test
    public void kickedByAnAdminStopsTheLiveAndLogsOut() throws Exception {
        open();
        start();
        // An admin connection sends the kick event straight to the room.
        students.join("Boss", "admin").emit("zhubo:kick", new JSONObject());
        waitFor(() -> "你已被管理员踢下线！".equals(alert()) && !rtc.findViewById(R.id.living_iv).isSelected());
        confirm("你已被管理员踢下线！");
        waitFor(rtc::isFinishing);
        // Confirming the kick finishes the screen and clears the logged-in user.
        assertNull(DataRepository.getUser());
    }

    /** Enters a new interactive course from the course list and waits for the room connection. */
    private void open() throws Exception {
        // Mode 5 with scene 0; the intent is the one the course list started for the chosen
        // course.
        ActivityController<LiveRtcActivity> screen = Robolectric.buildActivity(LiveRtcActivity.class,
                LiveRoom.enterNewCourse(server, "teacher", "123456", 5, 0, screens)).setup();
        screens.add(screen);
        rtc = screen.get();
        // The user LiveRoom logged in as, read back from the repository.
        teacher = DataRepository.getUser();
        // The screen's room connection is a singleton; tests act only once it is up.
        waitFor(() -> SocketManager.getInstance().isConnected());
    }

    /** The screen dies mid-live, and the teacher enters the same course again. */
    private void reenter() throws Exception {
        // The room has handled what the screen sent once it answers a later event.
        Object[] reply = new Object[1];
        SocketManager.getInstance().emit("member:list", new JSONObject(), args -> reply[0] = args[0]);
        waitFor(() -> reply[0] != null);
        // Destroys the current screen without ending the live, as a screen lost mid-live would be.
        screens.get(screens.size() - 1).pause().stop().destroy();
        // The same intent brings the new screen up on the same course.
        ActivityController<LiveRtcActivity> screen = Robolectric.buildActivity(LiveRtcActivity.class, rtc.getIntent()).setup();
        screens.add(screen);
        rtc = screen.get();
        waitFor(() -> SocketManager.getInstance().isConnected());
    }

    private void start() throws Exception {
        Screens.click(rtc, R.id.living_iv);
        confirm("确定开始直播吗？");
        // The timer label fills only once the live is running.
        waitFor(() -> rtc.findViewById(R.id.living_iv).isSelected() && text(R.id.activity_rtc_play_total_time_tv).length() > 0);
    }

    /** Loads the library document of that name through the documents pop; the board's page count before. */
    private int load(String name) throws Exception {
        Screens.click(rtc, R.id.document_iv);
        Object pop = field(rtc, "mDocumentPopManager");
        RecyclerView docs = (RecyclerView) field(pop, "rvDoc");
        int[] at = {-1};
        // The array holds the index because a lambda cannot assign a local; it stays negative
        // until the name is listed.
        waitFor(() -> (at[0] = names(docs).indexOf(name)) >= 0);
        docs.scrollToPosition(at[0]);
        // The scroll takes effect on layout, so the row's holder is waited for before clicking it.
        waitFor(() -> docs.findViewHolderForAdapterPosition(at[0]) != null);
        // Read before the load, since loading adds the document's pages to the board.
        int before = board().getTotalPage();
        docs.findViewHolderForAdapterPosition(at[0]).itemView.performClick();
        ((View) field(pop, "btnLoad")).performClick();
        return before;
    }

    /** A converted document of that many pages in the teacher's library; its id. */
    private String document(String name, int pages) throws Exception {
        // Size grows with the page count: 3 pages give 3 × 102400 − 51200 = 256000 bytes.
        byte[] bytes = new byte[pages * 100 * 1024 - 50 * 1024];
        // Random content gives each upload a different MD5.
        new java.util.Random().nextBytes(bytes);
        // %032x pads to 32 hex digits, keeping the leading zeros BigInteger's value drops.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        String docId = new JSONObject(post("api/doc/upload?access_token=" + teacher.accessToken + "&name=" + name + "&md5=" + md5,
                RequestBody.create(null, bytes))).getJSONObject("data").getString("docId");
        // Polls the document's status until the reply contains status 2.
        waitFor(() -> LiveRoom.get(server, "api/doc/status?access_token=" + teacher.accessToken + "&docId=" + docId).contains("\"status\":2"));
        return docId;
    }

    private static String post(String path, RequestBody body) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.getUrl() + path).post(body).build()).execute()) {
            String reply = response.body().string();
            // The reply is the failure message, so a refused request shows the server's answer.
            assertTrue(reply, reply.contains("\"code\":0"));
            return reply;
        }
    }

    /** A room connection with the given query. */
    private Socket socket(String query) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew makes a connection of its own rather than sharing an existing socket.io
        // manager.
        options.forceNew = true;
        options.query = query;
        // The user's websocket field is a JSON array of URLs; the first is used.
        Socket socket = IO.socket(new JSONArray(DataRepository.getUser().websocket).getString(0), options);
        socket.connect();
        waitFor(socket::connected);
        return socket;
    }

    /** Sends an event and waits for the room's answer. */
    private static JSONObject ack(Socket socket, String event, JSONObject data) throws Exception {
        JSONObject[] reply = new JSONObject[1];
        // The answer arrives on the socket's thread; the array carries it out of the lambda for
        // waitFor to see.
        socket.emit(event, new Object[]{data}, (Ack) args -> reply[0] = (JSONObject) args[0]);
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    private void openMic() throws Exception {
        Screens.click(rtc, R.id.rtc_iv);
        confirm("确定开启连麦吗？");
        // The mic button stays selected while the mic is open.
        waitFor(() -> rtc.findViewById(R.id.rtc_iv).isSelected());
    }

    /** Lets the applicant in the row up and joins their engine to the channel; their xid. */
    private int up(int row) throws Exception {
        // The tile count before, so the wait below can look for exactly one more.
        int tiles = videos().getAdapter().getItemCount();
        // The rtc:up payload heard before the click, to tell the new event from earlier ones.
        String before = last("rtc:up");
        row(row, R.id.rtc_iv).performClick();
        confirm("确定让该学生上麦吗？");
        String[] up = new String[1];
        waitFor(() -> (up[0] = last("rtc:up")) != null && !up[0].equals(before));
        int xid = new JSONObject(up[0]).getInt("xid");
        // The student's engine is the test's own, joined to the teacher's channel with the
        // student's xid as its user id.
        RtcEngine engine = RtcEngine.create(rtc, "", new IRtcEngineEventHandler() {
        });
        engines.add(engine);
        engine.joinChannel(null, teacher.xid, null, xid);
        // The screen adds a tile once the new engine is in the channel.
        waitFor(() -> videos().getAdapter().getItemCount() == tiles + 1);
        return xid;
    }

    /** The payload of the event the students heard last, or null. */
    private String last(String event) {
        String found = null;
        for (String line : students.heard()) {
            // The name must be followed by a space, so a longer event name sharing the prefix does
            // not match; "rtc:up {\"xid\":7}" yields "{\"xid\":7}".
            if (line.startsWith(event + " ")) {
                found = line.substring(event.length() + 1);
            }
        }
        return found;
    }

    private View userList() throws Exception {
        // The root of the rows' window is the whole user list pop, holding the teacher controls
        // and the count line.
        return userRows().getRootView();
    }

    /** The user list's line of members online and applying. */
    private CharSequence memberCount() throws Exception {
        return ((TextView) userList().findViewById(R.id.online_member_tv)).getText();
    }

    private RecyclerView userRows() throws Exception {
        return (RecyclerView) field(field(rtc, "userListPopManager"), "userListRv");
    }

    private ImageView row(int position, int id) throws Exception {
        // Rows are read through their view holders, so only rows laid out can be reached.
        return userRows().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int icon(View view) {
        // The resource id the drawable was created from, compared against mipmap ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The names of the documents a documents pop lists. */
    private static List<String> names(RecyclerView docs) throws Exception {
        List<String> names = new ArrayList<>();
        // The adapter's private list of document beans, read by reflection.
        for (Object doc : (List<?>) field(docs.getAdapter(), "dataList")) {
            names.add(((DocDataBean) doc).name);
        }
        return names;
    }

    private IWhiteBoard.WhiteBoardPresenter board() throws Exception {
        return (IWhiteBoard.WhiteBoardPresenter) field(rtc, "mWhiteBoardPresenter");
    }

    private RecyclerView videos() {
        return rtc.findViewById(R.id.video_view_container_rv);
    }

    private CharSequence text(int id) {
        return ((TextView) rtc.findViewById(id)).getText();
    }

    /** What the screen's event subscribers threw while handling an event. */
    public static class SubscriberErrors {
        /**
         * Package-private so the test reads it after unregistering.
         */
        final List<SubscriberExceptionEvent> events = new ArrayList<>();

        /**
         * EventBus needs a public class and method here; with the default posting mode this runs
         * on the thread that posted the failing event.
         */
        @Subscribe
        public void onError(SubscriberExceptionEvent event) {
            events.add(event);
        }
    }
}
