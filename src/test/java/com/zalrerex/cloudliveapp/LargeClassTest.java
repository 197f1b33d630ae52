/*
 * Drives the live-class screen, LiveActivity, against the shared test server while Students
 * connects socket.io clients to the teacher's room and records the named events they hear. Each
 * test opens the screen on a new course through LiveRoom, waits for the socket to connect, and
 * then checks the screen, the StreamPublisher and what the students heard. Together the tests
 * cover starting and stopping the stream, the camera and microphone controls, chat, the online
 * list, questions, drawing, loading documents and pictures onto the board, network dialogs,
 * leaving and being kicked. The helpers reach into private fields of the screen and its board
 * fragment to read the board presenter and to swap in a tips popup they can observe.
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
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalrerex.cloudliveapp.activity.ImportDocActivity;
import com.zalrerex.cloudliveapp.activity.LiveActivity;
import com.zalrerex.cloudliveapp.activity.MyCourseActivity;
import com.zalrerex.cloudliveapp.activity.SelectPictureAlbumActivity;
import com.zalrerex.cloudliveapp.activity.UploadLocalDocActivity;
import com.zalrerex.cloudliveapp.databinding.LayoutDrawControllPanelBinding;
import com.zalrerex.cloudliveapp.event.NotifyLoadDocumentEvent;
import com.zalrerex.cloudliveapp.fragment.WhiteBoardFragment;
import com.zalrerex.cloudliveapp.view.HorizontalScrollListView;
import com.zalrerex.cloudliveapp.view.TipsPopupWindow;
import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.interfaces.IImportDoc;
import com.zalrerex.cloudlivepublish.interfaces.IWhiteBoard;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.DevicePictureManager;
import com.zalrerex.cloudlivepublish.model.bean.CourseUploadInfo;
import com.zalrerex.cloudlivepublish.presenter.ImportDocPresenterImpl;
import com.zalrerex.cloudlivepublish.presenter.SettingManager;
import com.zalrerex.cloudlivepublish.presenter.SocketManager;
import com.zalrerex.livestreaming.StreamPublisher;
import com.zalrerex.stubserver.StubServer;
import com.zalrerex.whiteboard.model.PageBean;

import io.socket.client.Socket;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The large class's jobs through its screen against the stand-in server, with students
 * (socket.io clients) in the teacher's room.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LargeClassTest {
    private static StubServer server;
    /**
     * Every controller built here, including the ones enterNewCourse adds, is destroyed in
     * tearDown unless a test has already destroyed it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Only events with these names are recorded for heard(), so a test can only wait on these.
     */
    private final Students students = new Students("live:cmd", "live:stop", "chat:msg", "qa:answer", "whiteboard:operate");
    private LiveActivity live;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Before
    public void setUp() {
        // External storage is marked mounted and given 1<<20 total, free and available blocks, so
        // recording and any storage checks see a usable, roomy card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void tearDown() {
        // The students leave before the screens are destroyed. A test that destroyed its own
        // screen is skipped by the isDestroyed check, which avoids destroying it a second time.
        students.leave();
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    @Test
    public void startsAndStopsLiveThenUploadsTheLesson() throws Exception {
        open();
        students.join("Tom", "user");
        // The start guide points at the start item on the first launches.
        live.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("点击这里开始直播", ((TextView) popup().getContentView()).getText().toString());

        start();
        waitFor(() -> students.heard("live:cmd", "camera_streaming") && students.heard("live:cmd", "open_camera"));
        assertEquals("直播已开始", text(R.id.tv_startOrStop_live));
        Screens.save(live, "large_class");
        // With Wi-Fi reported and automatic upload switched off, stopping the stream must ask
        // whether to upload the recording. Confirming that question must carry the record through
        // to STATUS_FINISHED.
        network(ConnectivityManager.TYPE_WIFI);
        SettingManager.setIsOpenUploadAutoFunction(live, false);
        Screens.click(live, R.id.menu_stop_live);
        confirm("确定结束直播吗？");
        waitFor(() -> live.findViewById(R.id.menu_start_live) != null && students.heard("live:stop", ""));
        // The publisher must have stopped by the time the start item is back and the students have
        // heard live:stop.
        assertFalse(publisher().isPublishing());
        confirm("直播已录制，是否现在上传录播课程？");
        waitFor(() -> record().getStatus() == CourseUploadInfo.STATUS_FINISHED);
    }

    @Test
    public void togglesMicCameraSwapAndPreviewPlace() throws Exception {
        open();
        View preview = live.getCameraPreviewLayout();
        FrameLayout top = live.findViewById(R.id.video_layout);
        // The first exchange moves the preview into the top video layout, hides the board and
        // shows the input bar. The second exchange moves it back out again.
        Screens.click(live, R.id.iv_exchange);
        assertSame(top, preview.getParent());
        assertEquals(View.INVISIBLE, live.findViewById(R.id.white_board_layout).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.input_bar).getVisibility());
        Screens.click(live, R.id.iv_exchange);
        assertNotSame(top, preview.getParent());
        assertEquals(View.VISIBLE, live.findViewById(R.id.white_board_layout).getVisibility());
        // A pinch on the chat over the preview reaches the preview and zooms the camera.
        LiveRoom.pinch(live.findViewById(R.id.simple_chat_layout), 200, 500);
        assertTrue(publisher().getZoom() > 0);

        // Muting changes the status label and the publisher's mute flag together.
        Screens.click(live, R.id.iv_toggle_voice);
        assertEquals("声音已关闭", text(R.id.tv_startOrStop_live));
        assertTrue(publisher().isMute());
        boolean front = publisher().isFrontCamera();
        Screens.click(live, R.id.iv_swap_camera);
        assertEquals(!front, publisher().isFrontCamera());
        // With the camera off the preview, exchange and swap go and the chat shows in full.
        Screens.click(live, R.id.iv_exchange);
        Screens.click(live, R.id.iv_toggle_camera);
        assertFalse(publisher().isVideoEnabled());
        assertEquals(View.GONE, preview.getVisibility());
        assertNotSame(top, preview.getParent());
        assertEquals(View.GONE, live.findViewById(R.id.iv_exchange).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.rv_chat).getVisibility());
    }

    @Test
    public void chatsWithTheRoomAndShowsWhoIsOnline() throws Exception {
        open();
        Socket tom = students.join("Tom", "user");
        // The count of two covers the teacher's own connection and the one student who joined.
        waitFor(() -> "在线 2 人".equals(text(R.id.tv_online_member)));
        Screens.click(live, R.id.tv_online_member);
        RecyclerView members = popup().getContentView().findViewById(R.id.rcv_num_list);
        waitFor(() -> members.getAdapter().getItemCount() == 2);
        popup().dismiss();

        // A message while another tab shows puts a dot on the chat tab.
        pager().setCurrentItem(1);
        tom.emit("chat:send", new JSONObject().put("msg", "Hi [smile]"));
        waitFor(() -> tabs().getMsgView(0).getVisibility() == View.VISIBLE);
        pager().setCurrentItem(0);
        assertEquals(View.GONE, tabs().getMsgView(0).getVisibility());
        RecyclerView chat = live.findViewById(R.id.rv_simple_chat);
        assertEquals(1, chat.getAdapter().getItemCount());

        // Sending with empty input must only show a toast; the message goes out only once text has
        // been entered.
        Screens.click(live, R.id.btn_input);
        Screens.click(live, R.id.btn_send);
        assertEquals("发送消息不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) live.findViewById(R.id.edt_input)).setText("Hello class");
        Screens.click(live, R.id.btn_send);
        waitFor(() -> students.heard("chat:msg", "Hello class") && chat.getAdapter().getItemCount() == 2);

        // With the camera off the input bar shows on the chat tab, and the newest row stays above it.
        Screens.click(live, R.id.iv_toggle_camera);
        View bar = live.findViewById(R.id.input_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Two earlier messages plus these twelve make fourteen rows, so the newest row is adapter
        // position 13. Its bottom edge, its window y plus its height, must not go below the top of
        // the input bar.
        for (int i = 0; i < 12; i++) {
            tom.emit("chat:send", new JSONObject().put("msg", "Row " + i));
        }
        RecyclerView rows = live.findViewById(R.id.rv_chat);
        waitFor(() -> rows.getAdapter().getItemCount() == 14);
        // The short idle lets the list finish scrolling to the end before the positions are
        // measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View newest = rows.findViewHolderForAdapterPosition(13).itemView;
        int[] row = new int[2];
        int[] barAt = new int[2];
        newest.getLocationInWindow(row);
        bar.getLocationInWindow(barAt);
        assertTrue(row[1] + newest.getHeight() <= barAt[1]);
    }

    @Test
    public void onlineListRowsShowNoFormerMembersPicture() throws Exception {
        open();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tom.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The third argument gives the first student a picture file, so exactly one row shows a
        // RoundedBitmapDrawable.
        Socket tom = students.join("Tom", "user", picture.getPath());
        Screens.click(live, R.id.tv_online_member);
        RecyclerView members = popup().getContentView().findViewById(R.id.rcv_num_list);
        waitFor(() -> pictures(members) == 1);
        // Tom's row is bound to Ann, who has no picture, once he leaves and she joins.
        tom.disconnect();
        students.join("Ann", "user");
        // After the second student replaces the first, both visible rows must show no picture. A
        // row view reused from the earlier member must therefore drop the picture it showed
        // before.
        waitFor(() -> members.getChildCount() == 2 && listed(members, "Ann "));
        assertEquals(0, pictures(members));
    }

    @Test
    public void answersATappedQuestion() throws Exception {
        open();
        // The question carries markup in its content; the test only checks the badge, the reply
        // hint and the reply that comes back.
        students.join("Tom", "user").emit("qa:ask", new JSONObject().put("content", "Why <b>blue</b>?"));
        // Tab 1 is the question tab: its badge counts one unread question, and it hides once that
        // tab is shown.
        waitFor(() -> tabs().getMsgView(1).getVisibility() == View.VISIBLE);
        assertEquals("1", tabs().getMsgView(1).getText().toString());
        pager().setCurrentItem(1);
        assertEquals(View.GONE, tabs().getMsgView(1).getVisibility());
        RecyclerView questions = live.findViewById(R.id.rv_qa);
        shadowOf(Looper.getMainLooper()).idle();
        questions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content).performClick();
        EditText input = live.findViewById(R.id.edt_input);
        assertEquals("回复Tom同学", input.getHint().toString());
        input.setText("The sky.");
        Screens.click(live, R.id.btn_send);
        // The answer goes out as qa:answer, the tapped row then shows the teacher's reply, and the
        // input bar hides again.
        waitFor(() -> students.heard("qa:answer", "The sky."));
        waitFor(() -> "[老师]：The sky.".equals(((TextView) questions.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_reply_content)).getText().toString()));
        assertEquals(View.GONE, live.findViewById(R.id.input_bar).getVisibility());
    }

    @Test
    public void drawsWithThePanelAndPagesThroughBoardsWhileTheRoomFollows() throws Exception {
        open();
        students.join("Tom", "user");
        start();
        Screens.click(live, R.id.menu_draw_setting);
        // The panel's data binding is stored as the popup content view's tag, which gives direct
        // access to its buttons.
        LayoutDrawControllPanelBinding panel = (LayoutDrawControllPanelBinding) popup().getContentView().getTag();
        panel.ivAddBoradCmd.performClick();
        panel.ivAddBoradCmd.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("02/02", text(R.id.tv_page_label));
        // Text shows its sizes instead of the strokes; a line in green, thick.
        panel.llDrawType.getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel.llStrokeSize.getVisibility());
        assertEquals(View.VISIBLE, panel.llTextSize.getVisibility());
        // Child 1 of the draw types, child 2 of the colours and child 2 of the stroke sizes make
        // the drawing that the students must hear.
        panel.llDrawType.getChildAt(1).performClick();
        panel.llColor.getChildAt(2).performClick();
        panel.llStrokeSize.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View board = live.findViewById(R.id.white_board);
        // ACTION_DOWN, ACTION_UP and ACTION_MOVE are 0, 1 and 2, so x = 20 + 40*action puts the
        // points at 20, 100 and 60, all at y 40.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20 + 40 * action, 40, 0));
        }
        waitFor(() -> students.heard("whiteboard:operate", "#ff10e329|8.0"));
        // Undo is selected once there is something to undo. Undoing selects redo, and redoing
        // clears it again.
        assertTrue(panel.ivUndoCmd.isSelected());
        panel.ivUndoCmd.performClick();
        assertTrue(panel.ivRedoCmd.isSelected());
        panel.ivRedoCmd.performClick();
        assertFalse(panel.ivRedoCmd.isSelected());
        panel.ivHidePanel.performClick();
        assertFalse(popup().isShowing());

        Screens.click(live, R.id.iv_pre_page);
        assertEquals("01/02", text(R.id.tv_page_label));
        Screens.click(live, R.id.tv_page_label);
        HorizontalScrollListView strip = live.findViewById(R.id.lv_thumbImage_list);
        shadowOf(Looper.getMainLooper()).idle();
        // The second thumbnail in the strip is tapped 5 pixels inside its left edge and 5 down,
        // with a matching down and up. That must switch to page 2, hide the strip and send a page
        // operation to the room.
        View second = strip.getChildAt(1);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, second.getLeft() + 5, 5, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("02/02", text(R.id.tv_page_label));
        assertEquals(View.INVISIBLE, live.findViewById(R.id.ll_thumbList_layout).getVisibility());
        waitFor(() -> students.heard("whiteboard:operate", "\"c\":\"0|2|"));
        Screens.save(live, "large_class_board");
    }

    @Test
    public void loadsALibraryDocumentOntoTheBoard() throws Exception {
        open();
        importDoc("lesson.pdf");
        pager().setCurrentItem(2);
        RecyclerView docs = live.findViewById(R.id.rv_doc);
        // Back from the upload screen the library is read again.
        docs.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent upload = shadowOf(live).getNextStartedActivityForResult().intent;
        assertEquals(UploadLocalDocActivity.class.getName(), upload.getComponent().getClassName());
        shadowOf(live).receiveResult(upload, Activity.RESULT_CANCELED, null);
        waitFor(() -> docs.findViewHolderForAdapterPosition(1) != null
                && "lesson.pdf".contentEquals(((TextView) docs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name)).getText()));
        docs.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The observing popup is installed before the load is tapped, so the first tip is also
        // caught.
        List<String> tips = tips();
        Screens.click(live, R.id.btn_load);
        waitFor(() -> "01/02".equals(text(R.id.tv_page_label)));
        assertEquals("加载中…", tips.get(0));
        assertEquals("正在加载...100%", tips.get(tips.size() - 1));
        // Page 2 of the board must carry the document's name and the page number out of the page
        // count.
        assertEquals("lesson.pdf 2/2", board().getPageInfoList().get(1).getTitle());
        assertEquals("左右滑动可以翻页", ((TextView) popup().getContentView()).getText().toString());
    }

    @Test
    public void insertsAlbumPicturesAfterTheCurrentPage() throws Exception {
        // Clearing DevicePictureManager's static pictureBuckets field makes the next query go to
        // the Album provider instead of reusing earlier buckets.
        Robolectric.setupContentProvider(Album.class, "media");
        Field held = DevicePictureManager.class.getDeclaredField("pictureBuckets");
        held.setAccessible(true);
        held.set(null, null);
        open();
        Screens.click(live, R.id.menu_draw_setting);
        ((LayoutDrawControllPanelBinding) popup().getContentView().getTag()).ivAddBoradCmd.performClick();
        popup().dismiss();
        pager().setCurrentItem(2);
        Screens.click(live, R.id.btn_pic_select);
        RecyclerView pictures = live.findViewById(R.id.rv_image);
        waitFor(() -> pictures.getAdapter().getItemCount() == 3);
        Screens.click(live, R.id.tv_select_album);
        Intent album = shadowOf(live).getNextStartedActivityForResult().intent;
        assertEquals(SelectPictureAlbumActivity.class.getName(), album.getComponent().getClassName());
        // Index 0 is handed back as the picker's result, and the album label must then show Camera
        // with its two pictures.
        shadowOf(live).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra(SelectPictureAlbumActivity.SELECTED_INDEX, 0));
        assertEquals("Camera", text(R.id.tv_select_album));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pictures.getAdapter().getItemCount());
        // Position 1 is tapped before position 0. The board pages must come out as b.png and then
        // a.png, so selection order decides page order.
        for (int position : new int[]{1, 0}) {
            pictures.findViewHolderForAdapterPosition(position).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("载入（2）", text(R.id.btn_load));
        List<String> tips = tips();
        Screens.click(live, R.id.btn_load);
        waitFor(() -> "01/03".equals(text(R.id.tv_page_label)));
        assertEquals("正在同步到服务器...100%", tips.get(tips.size() - 1));
        List<PageBean> pages = board().getPageInfoList();
        assertEquals(Arrays.asList("b.png", "a.png"), Arrays.asList(pages.get(1).getTitle(), pages.get(2).getTitle()));
    }

    @Test
    public void opensACourseWithASharedDocumentOnTheBoard() throws Exception {
        // The course made here is expected as the last row of the import screen's course list.
        LiveRoom.createCourse(server, TestServer.login("teacher", "123456"), 1, -10);
        File shared = pdf("shared.pdf");
        ActivityController<ImportDocActivity> picker = Robolectric.buildActivity(ImportDocActivity.class,
                new Intent().putExtra("DOC_PATH", shared.getPath())).setup();
        screens.add(picker);
        ListView courses = picker.get().findViewById(R.id.lv_course_list);
        waitFor(() -> courses.getChildCount() > 0);
        courses.getChildAt(courses.getChildCount() - 1).findViewById(R.id.rl_course_layout).performClick();
        // Screens.waitForStart blocks until the import screen starts its next activity, and that
        // intent is what opens LiveActivity.
        Intent next = Screens.waitForStart(5000);
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class, next).setup();
        screens.add(screen);
        live = screen.get();
        waitFor(() -> "01/02".equals(text(R.id.tv_page_label)));
        assertEquals("shared.pdf 1/2", board().getPageInfoList().get(0).getTitle());
        // Started from another app, the screen goes back to the course list.
        live.finish();
        // Finishing this screen must start the course list activity, which the test reads back as
        // the next started activity.
        assertEquals(MyCourseActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadableLibraryAfterAnImportShowsTheErrorAndLeavingDropsItsTip() throws Exception {
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class,
                LiveRoom.enterNewCourse(server, "teacher", "123456", 1, screens).putExtra("DOC_PATH", pdf("notes.pdf").getPath())).setup();
        screens.add(screen);
        live = screen.get();
        waitFor(() -> "01/02".equals(text(R.id.tv_page_label)));
        // An import that ends while the library cannot be read shows the load error.
        StubServer down = new StubServer(0);
        down.stop();
        ApiService.init(down.getUrl());
        TipsPopupWindow tip;
        try {
            EventBus.getDefault().post(new NotifyLoadDocumentEvent());
            // The popup is read from the board fragment's private field, so the test can keep it
            // across the destroy below.
            tip = (TipsPopupWindow) field(field(live, "whiteBoardFragment"), "loadDocTipsPopupWindow");
            waitFor(() -> tip.isShowing() && "文档加载失败".contentEquals(((TextView) tip.getContentView().findViewById(R.id.tv_tips)).getText()));
        } finally {
            ApiService.init(server.getUrl());
        }
        // Leaving before the tip's time is up takes the tip and its pending page update along.
        screen.pause().stop().destroy();
        assertFalse(tip.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void networkDialogsWhileLive() throws Exception {
        open();
        start();
        // -1 stands for no network at all and must show the bad-network bar.
        network(-1);
        assertEquals(View.VISIBLE, live.findViewById(R.id.ll_bad_netStatus).getVisibility());
        network(ConnectivityManager.TYPE_WIFI);
        // Returning to Wi-Fi shows the recovered dialog. Mobile data then asks whether to go on,
        // and declining must lead to the stop confirmation.
        assertEquals("网络已恢复", alert());
        dialog("网络已恢复").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("当前为移动网络，继续直播会消耗流量，是否继续？", alert());
        dialog("当前为移动网络，继续直播会消耗流量，是否继续？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        confirm("确定结束直播吗？");
        waitFor(() -> live.findViewById(R.id.menu_start_live) != null);
    }

    @Test
    public void backWhileLiveRefusesThenExitsWhenStopped() throws Exception {
        open();
        start();
        // Going back while live is refused with an alert; leaving is only offered after the stream
        // has stopped.
        live.onBackPressed();
        assertEquals("正在直播，请先结束直播再退出", alert());
        network(-1);
        Screens.click(live, R.id.menu_stop_live);
        confirm("确定结束直播吗？");
        waitFor(() -> live.findViewById(R.id.menu_start_live) != null);
        Screens.click(live, R.id.menu_goback);
        confirm("确定退出直播间吗？");
        assertTrue(live.isFinishing());
    }

    @Test
    public void kickedByAdminStopsAndLogsOut() throws Exception {
        open();
        start();
        // The kick comes from a member with the spadmin role. It must stop the stream, and
        // confirming the dialog must clear the stored user and finish the screen.
        students.join("Boss", "spadmin").emit("zhubo:kick", new JSONObject());
        waitFor(() -> dialog("你已被管理员踢下线！") != null && students.heard("live:stop", ""));
        dialog("你已被管理员踢下线！").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DataRepository.getUser());
        assertTrue(live.isFinishing());
    }

    @Test
    public void withoutCourseClosesAtOnce() {
        // Only create() runs, without course extras; the screen must toast and finish, and it is
        // destroyed here because the list in tearDown never saw it.
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class).create();
        assertEquals("没有可直播的课程", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    private void open() throws Exception {
        // LiveRoom.enterNewCourse logs in, makes a course and returns the intent for it; the
        // screen counts as open once SocketManager reports a connection.
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class,
                LiveRoom.enterNewCourse(server, "teacher", "123456", 1, screens)).setup();
        screens.add(screen);
        live = screen.get();
        waitFor(() -> SocketManager.getInstance().isConnected());
    }

    private void start() throws Exception {
        // Starting counts as done when the stop item has replaced the start item and the publisher
        // is streaming.
        Screens.click(live, R.id.menu_start_live);
        waitFor(() -> live.findViewById(R.id.menu_stop_live) != null && publisher().isPublishing());
    }

    /** How many rows of the member list show a member's own picture. */
    private static int pictures(RecyclerView members) {
        // Only the rows the RecyclerView has laid out are counted. A portrait drawn as
        // RoundedBitmapDrawable counts as the member's own picture.
        int count = 0;
        for (int i = 0; i < members.getChildCount(); i++) {
            if (((ImageView) members.getChildAt(i).findViewById(R.id.iv_portrait)).getDrawable() instanceof RoundedBitmapDrawable) {
                count++;
            }
        }
        return count;
    }

    private static boolean listed(RecyclerView members, String name) {
        // Checks only laid-out rows and compares the whole text, so the name must match exactly,
        // trailing space included.
        for (int i = 0; i < members.getChildCount(); i++) {
            if (name.contentEquals(((TextView) members.getChildAt(i).findViewById(R.id.tv_name)).getText())) {
                return true;
            }
        }
        return false;
    }

    private ViewPager pager() {
        return live.findViewById(R.id.vp_bottom_pager);
    }

    private SlidingTabLayout tabs() {
        return live.findViewById(R.id.custom_tab_layout);
    }

    private String text(int id) {
        return ((TextView) live.findViewById(id)).getText().toString();
    }

    private StreamPublisher publisher() throws Exception {
        // LiveRoom.publisher pulls the screen's StreamPublisher, so tests read mute, camera and
        // zoom state from it directly.
        return LiveRoom.publisher(live);
    }

    /** Records every loading tip the board shows from now on. */
    private List<String> tips() throws Exception {
        // A new TipsPopupWindow replaces the one the board fragment holds, and a watcher on its
        // tip text appends every new text to the returned list. Calls made before this one are not
        // recorded.
        TipsPopupWindow window = new TipsPopupWindow(live);
        Field owner = WhiteBoardFragment.class.getDeclaredField("loadDocTipsPopupWindow");
        owner.setAccessible(true);
        owner.set(field(live, "whiteBoardFragment"), window);
        List<String> tips = new ArrayList<>();
        ((TextView) window.getContentView().findViewById(R.id.tv_tips)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                tips.add(text.toString());
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        return tips;
    }

    private IWhiteBoard.WhiteBoardPresenter board() throws Exception {
        // Reads the board fragment's private presenter, which holds the list of pages the tests
        // check titles on.
        return (IWhiteBoard.WhiteBoardPresenter) field(field(live, "whiteBoardFragment"), "mWhiteBoardPresenter");
    }

    /** A new two-page PDF. */
    private static File pdf(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The body is a single line holding two /Type /Page tokens, and the nanoTime suffix keeps
        // each file's content different.
        Files.write(file.toPath(), ("%PDF-1.4 /Type /Page /Type /Page " + System.nanoTime()).getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    /** Imports a two-page PDF into the library as the shared-file import does. */
    private static void importDoc(String name) throws Exception {
        // A failed import throws from the callback rather than letting the wait run out.
        boolean[] done = new boolean[1];
        new ImportDocPresenterImpl().importDoc(pdf(name).getPath(), new IImportDoc.ImportDocCallback() {
            @Override
            public void onImportSuccess() {
                done[0] = true;
            }

            @Override
            public void onImportFail() {
                throw new AssertionError("import failed");
            }

            @Override
            public void onImportProgress(float progress) {
            }
        });
        waitFor(() -> done[0]);
        // The library lists the document first once the server has made its pages.
        String list = "api/doc/list?pid=0&type=0&access_token=" + DataRepository.getUser().accessToken;
        waitFor(() -> {
            JSONArray items = new JSONObject(LiveRoom.get(server, list)).getJSONObject("data").getJSONArray("itemList");
            return items.length() > 0 && name.equals(items.getJSONObject(0).getString("name"));
        });
    }

    /** The device's pictures: two in Camera, one in Screenshots, as real files. */
    public static class Album extends DocumentsTest.Pictures {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The pictures are written as real 40x30 PNGs under the cache directory on every
            // query, so the paths the cursor gives can be decoded.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_id", "bucket_id", "bucket_display_name"});
            int id = 0;
            for (String name : new String[]{"Camera/a.png", "Camera/b.png", "Screenshots/c.png"}) {
                File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
                file.getParentFile().mkdirs();
                Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xff000000 + name.hashCode());
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                // bucket_id is the character code of the name's first letter, 67 for both Camera
                // files and 83 for the Screenshots one, and the display name is the folder part
                // before the slash. The ids count up 1, 2, 3.
                cursor.addRow(new Object[]{file.getPath(), ++id, (int) name.charAt(0), name.split("/")[0]});
            }
            return cursor;
        }
    }
}
