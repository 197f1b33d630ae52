/*
 * Drives the app's update check at start-up against the server from TestServer.get(), under
 * Robolectric. Each update test puts a newer version on the server, starts the splash screen,
 * picks a button of the dialog it shows, and follows the intent that button leads to. updateNow
 * wraps the download service's result receiver, so each progress report is recorded and also
 * passed on to the screen; it then waits for the install intent and checks the file it points to.
 * restoreVersion runs after every test and puts the server back to version 1 with apkChunked off,
 * so no test depends on another's changes. The last test checks the toast shown on a connectivity
 * broadcast.
 */
package com.zalrerex.cloudliveapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.Button;

import com.zalrerex.cloudliveapp.activity.LoginActivity;
import com.zalrerex.cloudliveapp.activity.SplashActivity;
import com.zalrerex.update.download.DownloadIntentSerivce;
import com.zalrerex.update.download.DownloadService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The app update at start, and the network-change notices.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The server serves these bytes as the APK, and the installed file must match them byte for
     * byte.
     */
    private static final byte[] APK = "new version".getBytes(StandardCharsets.UTF_8);

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @After
    public void restoreVersion() throws Exception {
        // The server outlives a single test, so the version and chunking that the tests change are
        // set back here.
        TestServer.get().setLatestVersion(1, "1.0.0", APK);
        TestServer.get().apkChunked = false;
    }

    /** Starts the app with a newer version on the server; returns the update dialog's button. */
    private Button startWithNewVersion(int textId) throws Exception {
        // Version code 2 is above the 1 that restoreVersion sets, so the splash screen finds an
        // update.
        TestServer.get().setLatestVersion(2, "2.0.0", APK);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Started with the launcher intent of the package, as a start from the home screen would
        // be.
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = app.getString(textId);
        // The button is found by its label among positive and negative, so the test does not rely
        // on which side each choice sits; no match fails the test.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (text.contentEquals(dialog.getButton(which).getText())) {
                return dialog.getButton(which);
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Updates now: runs the download the prompt starts and checks the APK it installs. Returns the
     * progress the download reported to the screen.
     */
    private List<Integer> updateNow() throws Exception {
        startWithNewVersion(R.string.update_now).performClick();
        Screens.waitUntil(() -> true, 0);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records started services and does not run them, so the test takes the
        // intent and runs the service itself below.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadIntentSerivce.class.getName(), download.getComponent().getClassName());
        // ResultReceiver(null) calls onReceiveResult on the sender's thread, so the list may be
        // written from a thread other than the test's.
        List<Integer> progress = new CopyOnWriteArrayList<>();
        // The screen's own receiver is kept so that every result, progress or not, still reaches
        // the screen through the forwarding receiver.
        ResultReceiver screen = download.getParcelableExtra(DownloadIntentSerivce.EXTRA_RECEIVER);
        download.putExtra(DownloadIntentSerivce.EXTRA_RECEIVER, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == DownloadIntentSerivce.UPDATE_PROGRESS_CODE) {
                    progress.add(resultData.getInt(DownloadIntentSerivce.RESULT_KEY_PROGRESS));
                }
                screen.send(resultCode, resultData);
            }
        });
        // onStartCommand is called directly to make the service handle the rewritten intent.
        Robolectric.buildIntentService(DownloadIntentSerivce.class, download).create().get().onStartCommand(download, 0, 1);

        Intent install = Screens.waitForStart(5000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(install.getData().getPath());
        // The name carries the version name that startWithNewVersion put on the server.
        assertEquals("CloudLive-2.0.0.apk", apk.getName());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        return progress;
    }

    @Test
    public void updateNowDownloadsAndInstalls() throws Exception {
        List<Integer> progress = updateNow();
        // The final progress report must reach 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void updateOfUnknownLengthShowsNoFalseProgress() throws Exception {
        // With chunked replies the download gets no total length, and every reported value must
        // still lie in 0..100.
        TestServer.get().apkChunked = true;
        List<Integer> progress = updateNow();
        assertTrue(progress.toString(), progress.stream().allMatch(p -> p >= 0 && p <= 100));
    }

    @Test
    public void downloadServiceRestartedWithoutIntentKeepsRunning() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // A null intent is what a sticky service gets when restarted; onStartCommand must not
        // throw and must return START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 1));
    }

    @Test
    public void updateLaterGoesOnToLogin() throws Exception {
        startWithNewVersion(R.string.update_later).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.waitForStart(5000).getComponent().getClassName());
    }

    @Test
    public void networkChangeShowsNotice() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(ConnectivityManager.class);
        // An active Wi-Fi network is set first, so the broadcast below finds it when the activity
        // reacts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The toast may come after the broadcast is handled, so the test waits up to 2000 ms for
        // this exact text.
        Screens.waitUntil(() -> "连接到WIFI".equals(ShadowToast.getTextOfLatestToast()), 2000);
        assertEquals("连接到WIFI", ShadowToast.getTextOfLatestToast());
    }
}
