/*
 * Runs the launcher path under Robolectric with native graphics: each test builds SplashActivity
 * from an intent, reads the activity it goes on to start through Screens.waitForStart and, where
 * needed, starts it with Screens.start. A new user lands on login, refused permissions are asked
 * for again once their reason is confirmed, and a file opened from elsewhere is imported for a
 * logged-in user. TestServer is readied once for the whole class.
 */
package com.zalrerex.cloudliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;


import com.zalrerex.cloudliveapp.activity.ImportDocActivity;
import com.zalrerex.cloudliveapp.activity.LoginActivity;
import com.zalrerex.cloudliveapp.activity.MyCourseActivity;
import com.zalrerex.cloudliveapp.activity.SplashActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start as Android runs it: the Application, then the launcher activity. Leaves the
 * screen it reaches in target/screens/start.png and start.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once, so every test starts with TestServer ready.
        TestServer.get();
    }

    @Test
    public void launcherOpensLoginForNewUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the splash screen goes straight on without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent comes from the manifest's launcher entry, so this checks that
        // SplashActivity is that entry.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();

        Intent next = Screens.waitForStart(5000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Screens.start(next);
        Screens.save(login, "start");
    }

    @Test
    public void permissionsRefusedBeforeAreAskedForAgainAfterTheirReason() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // With no permissions granted and a rationale due for the camera, the splash screen shows
        // its reason before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        splash.setup();
        LiveRoom.confirm(app.getString(R.string.permission_rationale));

        // The request made once the reason was confirmed; its permissions are granted on the
        // shadow before the result is delivered, as the system would do.
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every permission reads as
        // granted.
        splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertNotNull(Screens.waitForStart(5000));
    }

    @Test
    public void documentFromAnotherAppIsImportedIntoTheAccount() throws Exception {
        // Logs in first, so the import can go into an account.
        TestServer.login("teacher", "123456");
        Application app = RuntimeEnvironment.getApplication();
        File doc = new File(app.getCacheDir(), "lesson.docx");
        Files.write(doc.toPath(), "plan for the lesson".getBytes(StandardCharsets.UTF_8));
        // A VIEW intent with a file Uri, as another app opening the document would send.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(doc))).setup();

        Intent next = Screens.waitForStart(5000);
        assertEquals(doc.getPath(), next.getStringExtra("DOC_PATH"));
        ImportDocActivity importer = Screens.start(next);
        Screens.click(importer, R.id.rl_importTo_account);
        // A longer wait than the others, so the import can finish before the course list opens.
        Intent list = Screens.waitForStart(10000);
        assertEquals(MyCourseActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(importer.getString(R.string.import_local_file_success), ShadowToast.getTextOfLatestToast());
    }
}
