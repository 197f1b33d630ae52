package com.zalrerex.cloudliveapp.view.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;

/**
 * Shows the app's alert and confirm dialogs. The dialogs are added with
 * commitAllowingStateLoss, so they may be shown from callbacks that arrive after the activity
 * saved its state.
 */
public class DialogFactory {
    private static final String TAG_ALERT = "alert";
    private static final String TAG_CONFIRM = "confirm";

    /**
     * Cancelable alert with an OK button; title may be null or empty, listener may be null.
     */
    public static AlertDialogFragment showAlertDialog(FragmentManager fm, String title, String msg,
                                                      AlertDialogFragment.IAlertDialogListener listener) {
        return showAlertDialog(fm, title, msg, true, listener);
    }

    public static AlertDialogFragment showAlertDialog(FragmentManager fm, String title, String msg, boolean cancelable,
                                                      AlertDialogFragment.IAlertDialogListener listener) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(title, msg, cancelable);
        dialog.setAlertDialogListener(listener);
        show(fm, dialog, TAG_ALERT);
        return dialog;
    }

    /**
     * Confirm dialog without a title and with the system OK / Cancel buttons.
     */
    public static ConfirmDialogFragment showConfirmDialog(FragmentManager fm, String msg,
                                                          ConfirmDialogFragment.IConfirmDialogListener listener) {
        return showConfirmDialog(fm, null, msg, null, null, listener);
    }

    /**
     * cancelText labels the button that fires onCancel, confirmText the one that fires
     * onConfirm.
     */
    public static ConfirmDialogFragment showConfirmDialog(FragmentManager fm, String title, String msg,
                                                          String cancelText, String confirmText,
                                                          ConfirmDialogFragment.IConfirmDialogListener listener) {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(title, msg, confirmText, cancelText);
        dialog.setConfirmDialogListener(listener);
        show(fm, dialog, TAG_CONFIRM);
        return dialog;
    }

    private static void show(FragmentManager fm, DialogFragment dialog, String tag) {
        if (fm == null || fm.isDestroyed()) return;
        fm.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }
}
