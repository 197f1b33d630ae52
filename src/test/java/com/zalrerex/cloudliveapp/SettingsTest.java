/*
 * Exercises SettingActivity under Robolectric: taps on the switches change SettingManager flags
 * and the shared preferences, clearing the cache empties the cache folder and its size label, the
 * upload entry starts VODResManageActivity, and logout through the confirmation dialog clears the
 * user and returns to LoginActivity. The server is started in @BeforeClass because the logout test
 * first logs in through TestServer.login.
 */
package com.zalrerex.cloudliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalrerex.cloudliveapp.activity.LoginActivity;
import com.zalrerex.cloudliveapp.activity.SettingActivity;
import com.zalrerex.cloudliveapp.activity.VODResManageActivity;
import com.zalrerex.cloudlivepublish.model.DataRepository;
import com.zalrerex.cloudlivepublish.presenter.SettingManager;
import com.zalrerex.cloudlivepublish.presenter.UserManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen: switches, cache, the upload manager entry and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    /**
     * Sends raw touch events instead of performClick, so the switch's own touch handling sees a
     * press and release at (10, 10) in its coordinates, both stamped with the current uptime.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void switchesPersistAndCacheClears() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A 2048-byte file makes sure the cache label starts above 0B, so the clear step has
        // something to show.
        Files.write(new File(app.getCacheDir(), "page.png").toPath(), new byte[2048]);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView cache = activity.findViewById(R.id.tv_cache);
        assertNotEquals("0B", cache.getText().toString());

        // One tap each flips the two switches: draw goes from on to off and beauty from off to on,
        // as the asserts below expect.
        tap(activity.findViewById(R.id.sb_draw_switch));
        tap(activity.findViewById(R.id.sb_beauty_switch));
        assertFalse(SettingManager.isOpenDrawFunction());
        assertTrue(SettingManager.isOpenSkinBlurFunction());
        // The default of true is passed, so reading false proves the draw switch wrote its new
        // value to the preferences.
        assertFalse(app.getSharedPreferences(DataRepository.SP_NAME, Context.MODE_PRIVATE).getBoolean(DataRepository.SP_ISOPENDRAW_KEY, true));

        Screens.click(activity, R.id.rl_clear_cache);
        assertEquals("0B", cache.getText().toString());
        assertEquals(activity.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(app.getCacheDir(), "page.png").exists());

        Screens.click(activity, R.id.rl_goto_upload);
        // waitForStart returns null after 1 second without a start, which would end this line with
        // a NullPointerException.
        assertEquals(VODResManageActivity.class.getName(), Screens.waitForStart(1000).getComponent().getClassName());
    }

    @Test
    public void logoutClearsSessionAndReturnsToLogin() throws Exception {
        // Logs in first so there is stored user info for logout to clear.
        TestServer.login("teacher", "123456");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Screens.click(activity, R.id.tv_exit_user);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the logout; without it nothing is cleared.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.waitForStart(1000).getComponent().getClassName());
        assertNull(UserManager.getInstance().getUserInfo());
        assertTrue(activity.isFinishing());
        // The activity sets result code 1 before it finishes.
        assertEquals(1, shadowOf(activity).getResultCode());
    }
}
