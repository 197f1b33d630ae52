/*
 * A bindable Android service whose binder exposes the running instance, plus a static helper that
 * builds a confirm dialog fragment, attaches the caller's listener and shows it through the given
 * fragment manager.
 */
package com.zalrerex.cloudliveapp.service;

import android.app.FragmentManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zalrerex.cloudliveapp.view.dialog.ConfirmDialogFragment;

public class GlobalService extends Service {
    public GlobalService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder, but every binder's getService returns this same service.
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public GlobalService getService() {
            return GlobalService.this;
        }
    }

    public static void showConfirmDialog(FragmentManager fragmentManager,String title,String content,String confirm,String cancel,
                                         ConfirmDialogFragment.IConfirmDialogListener confirmDialogListener) {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(title,content,confirm,cancel);
        dialog.setConfirmDialogListener(confirmDialogListener);
        dialog.show(fragmentManager,"confirm");
    }
}
