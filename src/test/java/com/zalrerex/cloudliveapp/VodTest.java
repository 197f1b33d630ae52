/*
 * Tests the upload of recorded lessons through VODResServiceManager against a StubServer whose
 * address reaches the app through the cloudlive.server system property. Each test logs in and sets
 * Wi-Fi; record then builds an upload record the way the live screens do and writes a random file
 * into the course's live folder. listen collects each status change of a course as
 * "status:finishSize" and asserts it arrives on the main thread, so until keeps running the main
 * looper while it waits. serverHolds and send call the server's vod API directly to read or preset
 * how many bytes of a file it holds. restart swaps DataRepository's context, so what follows must
 * come back from storage.
 */
package com.zalrerex.cloudliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.daimajia.swipe.SwipeLayout;
import com.zalrerex.cloudliveapp.activity.MyCourseActivity;
import com.zalrerex.cloudliveapp.activity.VODResManageActivity;
import com.zalrerex.cloudlivepublish.cache.CacheManager;

import com.google.gson.JsonParser;
import com.zalrerex.cloudlivepublish.configs.VODConfig;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.cloudlivepublish.model.bean.CourseUploadInfo;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;
import com.zalrerex.cloudlivepublish.presenter.SettingManager;
import com.zalrerex.cloudlivepublish.vod.VODResServiceManager;
import com.zalrerex.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Recorded lessons: the record the live screens build, its upload to the stand-in server, the
 * upload manager screen and the settings behind it, and the course list's upload button and
 * its upload on return from a live.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VodTest {
    /**
     * Shared by all tests of the class; created in startServer and stopped in stopServer.
     */
    static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new StubServer(0);
        // The app reads the server address from this property, so it is set before any test starts
        // the app's code.
        System.setProperty("cloudlive.server", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // ARouter initialises once per JVM and would start later classes' activities from this
        // class's first Application.
        ARouter.getInstance().destroy();
    }

    @Before
    public void login() throws Exception {
        // Also called mid-test in the failed-upload test to get a new session after
        // DataRepository.clear().
        TestServer.login("teacher", "123456");
        // Wi-Fi by default; tests that need mobile data switch with network.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void recordSurvivesRestartAndUploadsInPartsWithEventsOnMainThread() throws Exception {
        // 600 * 1024 = 614400 bytes.
        File file = record("c1", "l1", 600 * 1024);
        restart();
        CourseUploadInfo info = VODResServiceManager.getCourseUploadInfos().get(0);
        assertEquals("c1", info.getCourseId());
        // Status 1 is what the record comes back with from storage after restart, before any
        // upload.
        assertEquals(1, info.getStatus());
        assertEquals(file.length(), info.getTotalSize());

        List<String> events = listen("c1");
        VODResServiceManager.upload(info);
        until(() -> events.contains("9:614400"));
        // Statuses 6 and 2 at 0 bytes, then 7 at 0 and after each part of 262144 bytes (262144,
        // 524288), then the last 90112 bytes to reach 614400, and 9 at the end.
        assertEquals(Arrays.asList("6:0", "2:0", "7:0", "7:262144", "7:524288", "7:614400", "9:614400"), events);
        assertEquals(file.length(), serverHolds(file));
    }

    @Test
    public void uploadGoesOnFromWhatTheServerHolds() throws Exception {
        File file = record("c2", "l2", 300 * 1024);
        // The server then holds the first 102400 bytes of the 307200-byte file.
        send(file, 0, 100 * 1024);
        List<String> events = listen("c2");
        VODResServiceManager.upload("c2");
        until(() -> events.contains("9:307200"));
        // The third event is the first progress event; it starts at 102400, not 0, so the upload
        // went on from the server's offset.
        assertEquals("7:102400", events.get(2));
        assertEquals(file.length(), serverHolds(file));
    }

    @Test
    public void pausedCourseWaitsAndReUploadStartsOver() throws Exception {
        File paused = record("c4", "l4", 1000);
        File first = record("c3", "l3", 1000);
        List<String> events = listen("c3");
        // Holding the manager's lock, the test pauses c4 before its upload can begin.
        synchronized (VODResServiceManager.class) {
            VODResServiceManager.uploadAll();
            VODResServiceManager.pause(find("c4"));
        }
        // c3 reaches status 9 while c4, paused under the lock, does not start.
        until(() -> events.contains("9:1000"));

        events.clear();
        // Although the server already holds all 1000 bytes of c3, reUpload must send them again,
        // so its first progress event is at 0.
        VODResServiceManager.reUpload(find("c3"));
        until(() -> events.contains("9:1000"));
        assertEquals("7:0", events.get(2));
        assertEquals(first.length(), serverHolds(first));
        // c4 stays at status 5 and the server holds none of its file.
        assertEquals(5, find("c4").getStatus());
        assertEquals(0, serverHolds(paused));
    }

    @Test
    public void failedUploadWithoutSessionResumesAndNewLiveReopensFinishedCourse() throws Exception {
        File file = record("c5", "l5", 1000);
        // Without a session the upload cannot go on; the wait below expects status 8.
        DataRepository.clear();
        VODResServiceManager.upload("c5");
        until(() -> find("c5").getStatus() == 8);

        login();
        // After the new login the same record goes on to status 9.
        VODResServiceManager.upload(find("c5"));
        until(() -> find("c5").getStatus() == 9);
        // A second live l6 for the same course sets it back to status 1.
        File next = record("c5", "l6", 2000);
        assertEquals(1, find("c5").getStatus());
        VODResServiceManager.upload("c5");
        until(() -> find("c5").getStatus() == 9);
        // The finish size covers both lives: 1000 + 2000 = 3000.
        assertEquals(3000, find("c5").getFinishSize());
        assertEquals(file.length(), serverHolds(file));
        assertEquals(next.length(), serverHolds(next));
    }

    @Test
    public void screenUploadsOnWifiAndOnMobileAfterConfirmation() throws Exception {
        record("v1", "l8", 1000);
        record("v2", "l9", 2000);
        // Opened through the router by its path; Screens.waitForStart picks up the activity start
        // it makes and Screens.start builds the screen from it.
        ARouter.getInstance().build("/cloud_live/vod_res_manager").navigation(RuntimeEnvironment.getApplication());
        VODResManageActivity screen = Screens.start(Screens.waitForStart(5000));
        // 2000 / 1024 = 1.953…, shown as 1.95KB, so row 0 is v2 and row 1 is v1.
        assertEquals("1.95KB", text(row(screen, 0), R.id.tv_upload_size));
        // On Wi-Fi the click uploads at once; the wait ends when the row's label shows the
        // re-upload text.
        row(screen, 0).findViewById(R.id.tv_upload).performClick();
        until(() -> "重新上传".equals(text(row(screen, 0), R.id.tv_upload)));

        network(ConnectivityManager.TYPE_MOBILE);
        // On mobile data the click asks first; the negative button of that dialog is the one that
        // goes on, as the wait and v1's status 9 below show.
        row(screen, 1).findViewById(R.id.cpv_uploading_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> "重新上传".equals(text(row(screen, 1), R.id.tv_upload)));
        assertEquals(9, find("v1").getStatus());
        Screens.save(screen, "vod_manager");
    }

    @Test
    public void screenDeletesAfterConfirmationAndStoresAutoUpload() throws Exception {
        File file = record("d1", "l10", 1000);
        VODResManageActivity screen = Robolectric.buildActivity(VODResManageActivity.class).setup().get();
        Switch auto = screen.findViewById(R.id.switch_upload_auto);
        // Auto upload starts on; the click turns it off, which is checked after restart.
        assertTrue(auto.isChecked());
        auto.performClick();

        shadowOf(Looper.getMainLooper()).idle();
        ((SwipeLayout) row(screen, 0).findViewById(R.id.swipe)).open(false);
        // Deleting takes two clicks: the first only shows the confirm button.
        row(screen, 0).findViewById(R.id.tv_delete).performClick();
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.tv_confirm_delete).getVisibility());
        row(screen, 0).findViewById(R.id.tv_confirm_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv_upload_list)).getChildCount());
        // After restart the record is gone, its live folder is deleted from disk and the
        // auto-upload setting stays off.
        restart();
        assertNull(find("d1"));
        assertFalse(file.getParentFile().exists());
        assertFalse(SettingManager.isOpenUploadAutoFunction());
    }

    @Test
    public void leavingScreenKeepsListenersOfTheScreenBelow() throws Exception {
        record("k1", "l11", 1000);
        ActivityController<VODResManageActivity> controller = Robolectric.buildActivity(VODResManageActivity.class).setup();
        controller.get().finish();
        controller.pause();
        // This listener for k1 is set while the manager screen is leaving, as a screen below it
        // would set one; destroying the manager afterwards must not remove it, so the upload's
        // events still reach it.
        List<String> events = listen("k1");
        controller.stop().destroy();
        VODResServiceManager.upload("k1");
        until(() -> events.contains("9:1000"));
    }

    @Test
    public void settingsSurviveRestartAndClearCacheKeepsSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Defaults: drawing on, skin blur off; both changed values must come back after restart.
        assertTrue(SettingManager.isOpenDrawFunction());
        assertFalse(SettingManager.isOpenSkinBlurFunction());
        SettingManager.setIsOpenDrawFunction(app, false);
        SettingManager.setIsOpenSkinBlurFunction(app, true);
        restart();
        assertFalse(SettingManager.isOpenDrawFunction());
        assertTrue(SettingManager.isOpenSkinBlurFunction());

        File cached = new File(app.getCacheDir(), "img/page.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[1500]);
        // 1500 / 1024 = 1.46…, so the 1500-byte file is all the cache holds.
        assertEquals("1.46KB", SettingManager.getCacheSize());
        SettingManager.clearCache();
        assertEquals("0B", SettingManager.getCacheSize());
        assertFalse(cached.exists());
        // clearCache must leave the logged-in user that CacheManager holds under cloudLive_user.
        assertTrue(CacheManager.get(app).getAsObject("cloudLive_user") instanceof UserBean);
    }

    @Test
    public void courseListShowsUploadButtonWhileUploadingAndOpensManager() throws Exception {
        record("u1", "l12", 1000);
        ActivityController<MyCourseActivity> list = Robolectric.buildActivity(MyCourseActivity.class);
        View button;
        // While the test holds the manager's lock, the upload stays waiting.
        synchronized (VODResServiceManager.class) {
            button = list.setup().get().findViewById(R.id.ib_upload_btn);
            shadowOf(Looper.getMainLooper()).idle();
            // The upload is still waiting on the lock, so the button is shown.
            assertEquals(View.VISIBLE, button.getVisibility());
            Screens.click(list.get(), R.id.ib_upload_btn);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(VODResManageActivity.class.getName(), intent.getComponent().getClassName());
            // Replays the lifecycle order of going to another activity and back: list pauses,
            // manager is created and resumed, list stops; then manager pauses, list restarts and
            // resumes, manager stops and is destroyed.
            list.pause();
            ActivityController<VODResManageActivity> manager = Robolectric.buildActivity(VODResManageActivity.class, intent).setup();
            list.stop();
            manager.get().finish();
            manager.pause();
            list.restart().resume();
            manager.stop().destroy();
            // Back on the list, which still hears the course's events.
            VODResServiceManager.pause(find("u1"));
            VODResServiceManager.upload("u1");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, button.getVisibility());
        }
        // Once the lock is released the upload finishes and the list hides the button.
        until(() -> find("u1").getStatus() == 9 && button.getVisibility() == View.GONE);
    }

    @Test
    public void courseListUploadsOnWifiByItselfOnReturnFromLive() throws Exception {
        ActivityController<MyCourseActivity> list = Robolectric.buildActivity(MyCourseActivity.class).setup();
        // On Wi-Fi with auto upload on, no dialog is expected and the course uploads by itself.
        live(list, "a1", "l13");
        until(() -> find("a1").getStatus() == 9);
    }

    @Test
    public void courseListAsksOnMobileOrWithoutAutoUploadAndUploadsOnConfirm() throws Exception {
        ActivityController<MyCourseActivity> list = Robolectric.buildActivity(MyCourseActivity.class).setup();
        network(ConnectivityManager.TYPE_MOBILE);
        live(list, "m1", "l14");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // On mobile data the list asks with upload_before_mobile; the negative button here leaves
        // the course at status 1.
        assertEquals(list.get().getString(R.string.upload_before_mobile), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, find("m1").getStatus());

        network(ConnectivityManager.TYPE_WIFI);
        // With auto upload off, on Wi-Fi too, the list asks, this time with upload_before_wifi,
        // and the positive button starts the upload.
        SettingManager.setIsOpenUploadAutoFunction(list.get(), false);
        live(list, "m1", "l15");
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.get().getString(R.string.upload_before_wifi), shadowOf(ask).getMessage().toString());
        assertEquals("上传", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> find("m1").getStatus() == 9);
    }

    /**
     * Leaves the course list for a live screen started as the list starts one (request code 2),
     * records a lesson of the course there and comes back without a result.
     */
    static void live(ActivityController<MyCourseActivity> list, String courseId, String liveId) throws IOException {
        Intent live = new Intent().setClassName(list.get(), "com.zalrerex.cloudliveapp.activity.LiveActivity");
        list.get().startActivityForResult(live, 2);
        // The list is stopped while the lesson is recorded, then restarted and given a cancelled
        // result before resume, as when the user comes back from the live.
        list.pause().stop();
        record(courseId, liveId, 1000);
        list.restart();
        shadowOf(list.get()).receiveResult(live, Activity.RESULT_CANCELED, null);
        list.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(VODResManageActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rv_upload_list);
        // Only rows the list has laid out have a view holder here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Records a live of the course as the live screens do, with a recording file standing for
     * the lesson.
     */
    static File record(String courseId, String liveId, int size) throws IOException {
        CourseBean course = new CourseBean();
        course.courseId = courseId;
        course.courseName = "课程 " + courseId;
        // The idle runs anything buildVODResRecord posted to the main looper before the file is
        // written.
        VODResServiceManager.buildVODResRecord(liveId, course, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        byte[] bytes = new byte[size];
        // Seeded with the size, so the same size always gives the same bytes.
        new Random(size).nextBytes(bytes);
        // nanoTime keeps names apart when one live gets several files; the folder layout is what
        // vodUrl later reads back.
        File file = new File(VODConfig.getLiveVODResFold(courseId, liveId), "video_1_" + System.nanoTime() + ".mp4");
        Files.write(file.toPath(), bytes);
        return file;
    }

    static CourseUploadInfo find(String courseId) {
        for (CourseUploadInfo info : VODResServiceManager.getCourseUploadInfos()) {
            if (info.getCourseId().equals(courseId)) {
                return info;
            }
        }
        // Null when the manager has no record for the course.
        return null;
    }

    /**
     * The course's events as "status:finishSize", checked to arrive on the main thread.
     */
    static List<String> listen(String courseId) {
        List<String> events = new ArrayList<>();
        VODResServiceManager.setOnCourseUploadStatusChangeListener(courseId, info -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            events.add(info.getStatus() + ":" + info.getFinishSize());
        });
        return events;
    }

    /**
     * A new process over the same storage: the app's context is a new object.
     */
    static void restart() {
        // Only the context object changes; the storage under it stays, so data must be read again
        // from it.
        DataRepository.mContext = new ContextWrapper(RuntimeEnvironment.getApplication());
    }

    static void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    static long serverHolds(File file) throws IOException {
        // A plain GET of api/vod/offset; reply takes the offset from the answer.
        HttpURLConnection c = (HttpURLConnection) new URL(vodUrl("offset", file)).openConnection();
        return reply(c);
    }

    /**
     * Sends bytes [from, to) of the file as an earlier upload that broke off did.
     */
    static void send(File file, int from, int to) throws IOException {
        // The offset parameter tells the server where the sent bytes start; the reply must be the
        // new end, to.
        HttpURLConnection c = (HttpURLConnection) new URL(vodUrl("part", file) + "&offset=" + from).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(Files.readAllBytes(file.toPath()), from, to - from);
        }
        assertEquals(to, reply(c));
    }

    private static String vodUrl(String path, File file) {
        // courseId and liveId are the names of the file's grandparent and parent folders, as
        // record lays them out; the token is the current user's, so someone must be logged in.
        return server.getUrl() + "api/vod/" + path + "?access_token=" + DataRepository.getUser().accessToken
                + "&courseId=" + file.getParentFile().getParentFile().getName() + "&liveId=" + file.getParentFile().getName()
                + "&name=" + file.getName();
    }

    private static long reply(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            // Reads data.offset from the JSON reply as a long.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data").get("offset").getAsLong();
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // The looper runs before each check so posted events can satisfy the condition; after
        // 10000 ms the assertion fails, with 10 ms sleeps between tries.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
