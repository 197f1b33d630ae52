/*
 * Opens the default camera while the screen is in the foreground and releases it when the screen
 * leaves, so no other app is locked out of the camera while this one is paused.
 */
package com.zalrerex.cloudliveapp.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalrerex.cloudliveapp.R;

public class TestCameraActivity extends AppCompatActivity {
    Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_camera);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A camera that is busy or missing leaves the screen without one.
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(0);
        } catch (RuntimeException e) {
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a camera that was actually opened is released. Setting the field to null stops a
        // second release on the next pause.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
