package com.zalrerex.cloudliveapp.fragment;

import android.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * A fragment whose page views are counted under its class name.
 */
public class BaseFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
