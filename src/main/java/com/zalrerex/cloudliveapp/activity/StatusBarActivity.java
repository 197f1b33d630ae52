package com.zalrerex.cloudliveapp.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.zalrerex.cloudliveapp.R;

/**
 * A screen whose status bar takes the app's dark primary colour.
 */
public class StatusBarActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }
}
