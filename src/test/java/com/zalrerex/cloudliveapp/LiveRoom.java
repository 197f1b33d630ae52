package com.zalrerex.cloudliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.zalrerex.cloudliveapp.activity.MyCourseActivity;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.bean.CourseUploadInfo;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;
import com.zalrerex.cloudlivepublish.vod.VODResServiceManager;
import com.zalrerex.livestreaming.StreamPublisher;
import com.zalrerex.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What the live screens' tests share: entering a new course from the course list, the
 * publisher and the recorded lesson behind the screen, the device's network, dialogs and pop-ups.
 */
public final class LiveRoom {
    private LiveRoom() {
    }

    /**
     * Logs in, makes a course of the scene type that began ten minutes ago, enters it from the
     * course list (kept in screens) and returns the intent of the live screen the list starts.
     */
    public static Intent enterNewCourse(StubServer server, String id, String pwd, int scenesType,
                                        List<ActivityController<?>> screens) throws Exception {
        return enterNewCourse(server, id, pwd, 3, scenesType, screens);
    }

    /** As enterNewCourse, for a course of the mode type (3 large class, 5 interactive class). */
    public static Intent enterNewCourse(StubServer server, String id, String pwd, int modeType, int scenesType,
                                        List<ActivityController<?>> screens) throws Exception {
        createCourse(server, TestServer.login(id, pwd), modeType, scenesType, -10);
        ActivityController<MyCourseActivity> list = Robolectric.buildActivity(MyCourseActivity.class).setup();
        screens.add(list);
        RecyclerView rows = list.get().findViewById(R.id.rcv_course);
        waitFor(() -> rows.isShown() && rows.getAdapter().getItemCount() > 0);
        // The new course is the list's last.
        int last = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(last);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(last).itemView.performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(list.get()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Makes a course of the scene type for the user, starting in the minutes given, for an hour. */
    public static void createCourse(StubServer server, UserBean user, int scenesType, int startInMinutes) throws Exception {
        createCourse(server, user, 3, scenesType, startInMinutes);
    }

    /** As createCourse, for a course of the mode type. */
    public static void createCourse(StubServer server, UserBean user, int modeType, int scenesType, int startInMinutes) throws Exception {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        LocalDateTime start = LocalDateTime.now().plusMinutes(startInMinutes);
        Request request = new Request.Builder()
                .url(server.getUrl() + "api/course/create?access_token=" + user.accessToken)
                .post(new FormBody.Builder().add("title", scenesType == 2 ? "Life" : "Class").add("startTime", start.format(format))
                        .add("endTime", start.plusHours(1).format(format)).add("modeType", String.valueOf(modeType))
                        .add("scenesType", String.valueOf(scenesType)).build())
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("\"code\":0"));
        }
    }

    /** The stand-in server's answer to a GET of the path. */
    public static String get(StubServer server, String path) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.getUrl() + path).build()).execute()) {
            return response.body().string();
        }
    }

    /** The publisher stand-in behind a live screen. */
    public static StreamPublisher publisher(Activity screen) throws Exception {
        return (StreamPublisher) field(field(field(screen, "mLiveInPresenterImpl"), "streamPresenter"), "publisher");
    }

    /** Two fingers on the view spread from one distance apart (px) to the other. */
    public static void pinch(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i].y = 100;
        }
        at[0].x = 400 - from / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0].x, 100, 0));
        for (int step = 0; step <= 10; step++) {
            float span = from + (to - from) * step / 10;
            at[0].x = 400 - span / 2;
            at[1].x = 400 + span / 2;
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, at[0].x, 100, 0));
    }

    /** The recorded lesson of the course entered last. */
    public static CourseUploadInfo record() {
        for (CourseUploadInfo info : VODResServiceManager.getCourseUploadInfos()) {
            if (info.getCourseId().equals(DataRepository.getLiveCourse().courseId)) {
                return info;
            }
        }
        throw new AssertionError("no record");
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The dialog showing msg, or null. */
    public static AlertDialog dialog(String msg) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && msg.contentEquals(shadowOf((AlertDialog) dialog).getMessage())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The message of the dialog showing last. */
    public static String alert() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Confirms the dialog showing msg. */
    public static void confirm(String msg) {
        assertEquals(msg, alert());
        dialog(msg).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the device on Wi-Fi, mobile or (-1) no network, and tells the app. */
    public static void network(int type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app's clock and looper until the condition holds. */
    public static void waitFor(Check condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // on to the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public interface Check {
        boolean holds() throws Exception;
    }
}
