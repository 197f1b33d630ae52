/*
 * Shows text through a single shared Toast that is created on first use and then reused, so
 * repeated calls replace the message instead of stacking toasts.
 */
package com.zalrerex.cloudliveapp.utils;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastUtils {
    private static Toast toast = null;
    private static int xOffsetParams;//x偏移值
    private static WeakReference<Context> mContextWeakReference;


    public static void show(Context context, String msg) {
        mContextWeakReference = new WeakReference<>(context);
        // The parameter still holds the context strongly here, so get returns the same context
        // that was passed in.
        show(mContextWeakReference.get(), msg, 0, 0);
    }

    public static void show(Context context, String msg, int xOffset) {
        mContextWeakReference = new WeakReference<>(context);
        show(mContextWeakReference.get(), msg, xOffset, 0);
    }

    /**
     * @param context
     * @param msg
     * @param xOffset x偏移值
     * @param length  Toast.LENGTH_SHORT = 0; 或者 Toast.LENGTH_LONG = 1;
     */
    public static void show(Context context, String msg, int xOffset, int length) {
        if (toast == null) {
            if (context != null) {
                // Built on the application context so the shared toast does not hold an activity;
                // the length is fixed at creation and ignored on later calls.
                toast = Toast.makeText(context.getApplicationContext(), null, length);
                toast.setText(msg);
            }
        } else {
            if (xOffsetParams != xOffset) {
                xOffsetParams = xOffset;
            }
            toast.setText(msg);
        }
        // 首次调用且context为空时toast尚未创建
        if (toast != null) {
            toast.show();
        }
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }

}
