/*
 * Base activity that ties each screen into the app-wide event bus, connectivity broadcasts and
 * analytics session timing. The event bus registration and the broadcast receiver last from
 * onCreate to onDestroy. The network observer is attached only between onResume and onPause, so
 * only the foreground activity shows connectivity toasts. appExit posts an AppExitEvent, and every
 * BaseActivity still registered on the bus finishes itself when it receives it.
 */
package com.zalrerex.cloudliveapp.activity;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.zalrerex.cloudliveapp.app.CloudLiveApplication;
import com.zalrerex.cloudliveapp.brocast.NetworkConnectChangedReceiver;
import com.zalrerex.cloudliveapp.event.AppExitEvent;
import com.zalrerex.cloudliveapp.injector.component.AppComponent;
import com.zalrerex.cloudliveapp.interfaces.NetworkChangeObserver;
import com.zalrerex.cloudliveapp.utils.EventBusUtil;
import com.zalrerex.cloudlivepublish.presenter.UserManager;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity implements NetworkChangeObserver {

    NetworkConnectChangedReceiver netChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy. It has to happen before any AppExitEvent
        // is posted, or this activity will not finish on exit.
        EventBusUtil.register(this);
        netChangeReceiver = new NetworkConnectChangedReceiver();
        // Each activity registers its own receiver instance for connectivity broadcasts and
        // unregisters it in onDestroy.
        registerReceiver(netChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Removing the observer when paused keeps background activities from reacting to network
        // changes.
        NetworkConnectChangedReceiver.removeNetworkChangeObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        NetworkConnectChangedReceiver.addNetworkChangeObserver(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(netChangeReceiver);
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    public void appExit() {
        UserManager.getInstance().appExit();
        // Every subscribed BaseActivity, including this one, receives the event and calls finish.
        EventBusUtil.postEvent(new AppExitEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppExitEvent event) {
        // Delivered on the main thread because of ThreadMode.MAIN.
        finish();
    }

    protected AppComponent getAppComponent() {
        // The application object must be a CloudLiveApplication, or this cast throws
        // ClassCastException.
        return ((CloudLiveApplication) getApplication()).getAppComponent();
    }

    // 0: no network, 1: WIFI, 2: mobile network
    @Override
    public void onNetworkChange(int networkState) {
        // Any state other than 0, 1 or 2 falls through the switch and shows nothing.
        switch (networkState) {
            case 0:
                Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "连接到移动网络", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, "连接到WIFI", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
