/*
 * Drives the course screens under Robolectric against a StubServer made fresh for each test, whose
 * URL reaches the app through a system property. Tests log in through TestServer, seed courses
 * with direct HTTP posts, then tap through MyCourseActivity, CreateCourseActivity and the screens
 * a course opens, waiting on the main looper with waitUntil. Setup also turns on ARouter's debug
 * mode and empties ClickManager's click memory, and teardown destroys ARouter and stops the
 * server, so no state carries from one test to the next.
 */
package com.zalrerex.cloudliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseLongArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zalrerex.cloudliveapp.activity.CreateCourseActivity;
import com.zalrerex.cloudliveapp.activity.LifeActivity;
import com.zalrerex.cloudliveapp.activity.LiveActivity;
import com.zalrerex.cloudliveapp.activity.LiveRtcActivity;
import com.zalrerex.cloudliveapp.activity.LoginActivity;
import com.zalrerex.cloudliveapp.activity.MyCourseActivity;
import com.zalrerex.cloudliveapp.activity.SettingActivity;
import com.zalrerex.cloudliveapp.activity.SplashActivity;
import com.zalrerex.cloudliveapp.databinding.ItemCourseinfoBinding;
import com.zalrerex.cloudliveapp.view.CenterTitleToolbar;
import com.zalrerex.cloudliveapp.view.adapter.DataBindingViewAdapter;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;
import com.zalrerex.common.utils.ClickManager;
import com.zalrerex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The course jobs through their screens against the stand-in server: the list, creating a course
 * and entering one. Each test has a fresh server, so the application is made after it starts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoursesTest {
    /**
     * Static so the static seed helper can post to it; it is replaced before each test.
     */
    private static StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        // Set before any test touches the application, which @LazyApplication delays until then.
        System.setProperty("cloudlive.server", server.getUrl());
        // The live screens have no route yet; in debug mode ARouter reports a missing route's path
        // in a toast.
        ARouter.openDebug();
        // ClickManager remembers clicks for the whole process, while each test restarts the clock.
        Field clicks = ClickManager.class.getDeclaredField("lastClickTimes");
        clicks.setAccessible(true);
        ((SparseLongArray) clicks.get(ClickManager.getInstance())).clear();
    }

    /**
     * ARouter initialises once per process; in debug mode destroy lets the next test's
     * application initialise it with its own context.
     */
    @After
    public void stopServer() {
        ARouter.getInstance().destroy();
        server.stop();
    }

    @Test
    public void loggedInStartOpensCourseListThatRefreshesAndPolls() throws Exception {
        // A logged-in teacher, so the splash screen skips login and opens the list.
        TestServer.login("teacher", "123456");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent next = Screens.waitForStart(5000);
        assertEquals(MyCourseActivity.class.getName(), next.getComponent().getClassName());
        MyCourseActivity list = Screens.start(next);
        // Waits until the create button is shown, as it is for the teacher.
        waitUntil(() -> list.findViewById(R.id.btn_create).isShown());

        // Starts in one hour and ends in two, so column 3 shows the app's text for a course not
        // yet begun.
        seed("Algebra", 1, 2, 3, 1);
        // Calls the refresh callback directly instead of swiping, to pick up the new course.
        list.onRefresh();
        RecyclerView rows = list.findViewById(R.id.rcv_course);
        waitUntil(() -> rows.isShown() && rows.getAdapter().getItemCount() == 1);
        assertEquals("Algebra", rowText(rows, 0, 0));
        assertEquals("未开始", rowText(rows, 0, 3));

        // Started an hour ago and ends in an hour; this course is not refreshed by hand.
        seed("Geometry", -1, 1, 3, 1);
        // Moves the main looper's clock a minute ahead so the list's periodic fetch runs and picks
        // up the second course.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("进行中", rowText(rows, 1, 3));
        Screens.save(list, "courses");
    }

    @Test
    public void userWithoutCreateRightGetsNoCreateEntries() throws Exception {
        // This account, unlike the teacher, gets the empty-list tip, no create button and no left
        // menu.
        TestServer.login("assistant", "654321");
        MyCourseActivity list = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        waitUntil(() -> list.findViewById(R.id.tv_live_tip).isShown());
        assertEquals("暂无直播", ((TextView) list.findViewById(R.id.tv_live_tip)).getText().toString());
        assertFalse(list.findViewById(R.id.btn_create).isShown());
        assertNull(leftMenu(list));
    }

    @Test
    public void loginAsAnotherUserAfterLogoutShowsThatUsersList() throws Exception {
        TestServer.login("teacher", "123456");
        ActivityController<MyCourseActivity> list = Robolectric.buildActivity(MyCourseActivity.class).setup();
        waitUntil(() -> list.get().findViewById(R.id.btn_create).isShown());
        ((CenterTitleToolbar) list.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_setting, 0);
        Intent settings = Screens.waitForStart(1000);
        SettingActivity setting = Screens.start(settings);
        Screens.click(setting, R.id.tv_exit_user);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoginActivity login = Screens.start(Screens.waitForStart(1000));
        ((TextView) login.findViewById(R.id.et_userID)).setText("assistant");
        ((TextView) login.findViewById(R.id.et_userPassword)).setText("654321");
        Screens.click(login, R.id.btn_login);
        Intent back = Screens.waitForStart(5000);
        assertEquals(MyCourseActivity.class.getName(), back.getComponent().getClassName());

        // The course list is single-task: Android brings it back, with the settings' result first.
        shadowOf(list.get()).receiveResult(settings, shadowOf(setting).getResultCode(), null);
        list.newIntent(back);
        // Runs the work the new intent posted, so the list reloads for the new user.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> list.get().findViewById(R.id.tv_live_tip).isShown());
        assertFalse(list.get().findViewById(R.id.btn_create).isShown());
        assertNull(leftMenu(list.get()));
    }

    @Test
    public void createdCourseShowsInRefreshedList() throws Exception {
        TestServer.login("teacher", "123456");
        MyCourseActivity list = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        waitUntil(() -> list.findViewById(R.id.btn_create).isShown());
        // The create entry lives in the toolbar's left menu, which leftMenu finds.
        leftMenu(list).getMenu().performIdentifierAction(R.id.menu_new, 0);
        // The list starts creation for a result, so the intent is taken from the for-result queue
        // and handed back later.
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        CreateCourseActivity create = Screens.start(request);

        RecyclerView modes = create.findViewById(R.id.rv_mode);
        assertEquals(3, modes.getAdapter().getItemCount());
        // Picks the second of the three modes; the new row's mode column later shows its name.
        modes.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((EditText) create.findViewById(R.id.et_addTitle)).setText("Chemistry");
        // Tomorrow, so the start lies in the future; seconds and nanos are zeroed because the
        // pickers set only hours and minutes.
        LocalDateTime start = LocalDateTime.now().plusDays(1).withSecond(0).withNano(0);
        pickTime(create, R.id.tv_start_time, start);
        pickTime(create, R.id.tv_end_time, start.plusHours(1));
        click(create, R.id.btn_create);
        waitUntil(create::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // Hands the OK result back, as Android would when the creation screen finishes.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);
        RecyclerView rows = list.findViewById(R.id.rcv_course);
        waitUntil(() -> rows.isShown() && rows.getAdapter().getItemCount() == 1);
        // The pattern yields 16 characters (4+1+2+1+2 for the date, a space, then 2+1+2 for the
        // time), so only the row's start time is compared.
        assertEquals(start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), rowText(rows, 0, 1).substring(0, 16));
        assertEquals("小班", rowText(rows, 0, 2));
    }

    @Test
    public void serverRefusesCourseItCannotKeep() throws Exception {
        TestServer.login("teacher", "123456");
        CreateCourseActivity create = Robolectric.buildActivity(CreateCourseActivity.class).setup().get();
        // The checks come in order: title first, then the start time, then the end against the
        // start; each later click fills one more field.
        click(create, R.id.btn_create);
        waitUntil(() -> "请输入课程标题".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) create.findViewById(R.id.et_addTitle)).setText("Physics");
        click(create, R.id.btn_create);
        waitUntil(() -> "请选择开始时间".equals(ShadowToast.getTextOfLatestToast()));

        LocalDateTime start = LocalDateTime.now().plusDays(1);
        pickTime(create, R.id.tv_start_time, start);
        // The end is an hour before the start, so the times are refused and the screen stays open.
        pickTime(create, R.id.tv_end_time, start.minusHours(1));
        click(create, R.id.btn_create);
        waitUntil(() -> "结束时间必须晚于开始时间".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
    }

    @Test
    public void enteringSmallClassStoresSessionAndOpensRtcScreen() throws Exception {
        UserBean user = TestServer.login("teacher", "123456");
        String loginToken = user.accessToken;
        // Mode type 5, under way now; entering it opens the RTC screen.
        seed("Rtc", -1, 1, 5, 1);
        assertEquals(LiveRtcActivity.class.getName(), enter(0));
        assertEquals("Rtc", DataRepository.getLiveCourse().courseName);
        // Entering stores the course and its stream setting in DataRepository.
        assertEquals(1280, DataRepository.getStreamSetting().width);
        // After a restart (the process loses it) the application's start reads it back.
        Field setting = DataRepository.class.getDeclaredField("streamSetting");
        setting.setAccessible(true);
        // Clears the static stream setting, as a lost process would.
        setting.set(null, null);
        DataRepository.init(RuntimeEnvironment.getApplication());
        assertEquals(1280, DataRepository.getStreamSetting().width);
        // The user read back after init carries a different token from the one login returned, and
        // a websocket value that starts as a JSON array of local http addresses.
        assertNotEquals(loginToken, DataRepository.getUser().accessToken);
        assertTrue(DataRepository.getUser().websocket.startsWith("[\"http://127.0.0.1:"));
    }

    @Test
    public void enteringPicksScreenByFullModeAndShowsRefusal() throws Exception {
        TestServer.login("teacher", "123456");
        // The times match, so only the scenes type (1 or 2) decides between the live and life
        // screens; the third course ended two hours ago.
        seed("Large", -1, 1, 3, 1);
        seed("Life", -1, 1, 3, 2);
        seed("Past", -3, -2, 3, 1);
        assertEquals(LiveActivity.class.getName(), enter(0));
        assertEquals(LifeActivity.class.getName(), enter(1));
        assertNull(enter(2));
        // The ended course opens no screen and shows its refusal in an alert.
        assertEquals("课程已结束", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Taps the list's row and returns the screen it opens, or the live route ARouter was asked
     * for while the route is missing, or null.
     */
    private static String enter(int row) throws Exception {
        // A new list for each call, which loads every course seeded so far.
        MyCourseActivity list = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rcv_course);
        waitUntil(() -> rows.isShown() && rows.getAdapter().getItemCount() > row);
        shadowOf(Looper.getMainLooper()).idle();
        // Clears earlier toasts so that only one caused by this tap can end the wait.
        ShadowToast.reset();
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        // A one-slot array lets the lambda keep the intent, since getNextStartedActivity removes
        // it from the queue when it reads it.
        Intent[] started = new Intent[1];
        // Checked in order: a toast, then an alert, then a started screen, which is polled only
        // when neither of the others has appeared.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null
                || (started[0] = shadowOf(list).getNextStartedActivity()) != null);
        if (started[0] != null) {
            return started[0].getComponent().getClassName();
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // The (?s) flag lets the dots span lines; a toast holding Path = [/a/b] yields /a/b, and
        // one without that text comes back whole.
        return toast == null ? null : toast.replaceAll("(?s).*Path = \\[([^\\]]*)\\].*", "$1");
    }

    /** Creates a course on the server for the logged-in user, starting and ending hours from now. */
    private static void seed(String title, int startHours, int endHours, int modeType, int scenesType) throws Exception {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        LocalDateTime now = LocalDateTime.now();
        // Posts a form straight to the server, with the stored user's token in the query,
        // bypassing the app's screens.
        Request request = new Request.Builder()
                .url(server.getUrl() + "api/course/create?access_token=" + DataRepository.getUser().accessToken)
                .post(new FormBody.Builder().add("title", title)
                        .add("startTime", now.plusHours(startHours).format(format)).add("endTime", now.plusHours(endHours).format(format))
                        .add("modeType", String.valueOf(modeType)).add("scenesType", String.valueOf(scenesType)).build())
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Only a reply containing code 0 counts as created.
            assertTrue(response.body().string().contains("\"code\":0"));
        }
    }

    private static void pickTime(Activity activity, int viewId, LocalDateTime time) throws Exception {
        // The time field opens a popup with date and time pickers, and the latest popup window is
        // taken as that popup.
        click(activity, viewId);
        // DatePicker months count from 0, so March is passed as 2; the hour is set on the 24-hour
        // scale that getHour returns.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((DatePicker) picker.findViewById(R.id.dp_date)).updateDate(time.getYear(), time.getMonthValue() - 1, time.getDayOfMonth());
        ((TimePicker) picker.findViewById(R.id.tp_time)).setCurrentHour(time.getHour());
        ((TimePicker) picker.findViewById(R.id.tp_time)).setCurrentMinute(time.getMinute());
        picker.findViewById(R.id.tv_confirm).performClick();
    }

    /** Clicks as a user would: after the app's repeat-click guard has let go. */
    private static void click(Activity activity, int viewId) {
        // A second of looper time passes first, which also runs any work posted before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(viewId).performClick();
    }

    /** The row's texts: 0 name, 1 times, 2 mode, 3 status. */
    private static String rowText(RecyclerView rows, int row, int index) {
        // Idles so pending bindings land before the holder is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Works only with the list's DataBindingViewAdapter and the course row binding; any other
        // holder type throws ClassCastException.
        ItemCourseinfoBinding binding = (ItemCourseinfoBinding) ((DataBindingViewAdapter.ViewHolder) rows.findViewHolderForAdapterPosition(row)).getBinding();
        TextView[] texts = {binding.tvCourseName, binding.tvCourseTime, binding.tvCourseMode, binding.tvCourseStatus};
        return texts[index].getText().toString();
    }

    private static ActionMenuView leftMenu(Activity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // A toolbar may hold more than one ActionMenuView; the one with menu_new counts as the
            // left menu, and null means none has it.
            if (child instanceof ActionMenuView && ((ActionMenuView) child).getMenu().findItem(R.id.menu_new) != null) {
                return (ActionMenuView) child;
            }
        }
        return null;
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Real time, not looper time: five seconds at most.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round idles the main looper, then sleeps 20 ms so background threads can post
            // their results back; the assert fails the test once the time is up.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
