/*
 * Shows a one-button message dialog. newInstance stores the title, message and cancelable flag in
 * the arguments, onCreate applies the flag, and onCreateDialog builds the AlertDialog from them.
 * The OK click and onCancel both go through notifyConfirm, which clears the listener before
 * calling it, so one listener hears at most one onConfirm. The listener is a plain field rather
 * than an argument, so a fragment the system recreates has none, and its OK then notifies nobody.
 */
package com.zalrerex.cloudliveapp.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Message with a single OK button. OK, and a cancel (back) when the dialog is cancelable, both
 * count as acknowledging it: the listener's onConfirm fires once either way.
 */
public class AlertDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CANCELABLE = "cancelable";

    public interface IAlertDialogListener {
        void onConfirm();
    }

    private IAlertDialogListener listener;

    static AlertDialogFragment newInstance(String title, String message, boolean cancelable) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    void setAlertDialogListener(IAlertDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, or no flag in them, the dialog is cancelable. newInstance(..., false)
        // makes back do nothing, so onCancel never runs and only OK confirms.
        setCancelable(args == null || args.getBoolean(ARG_CANCELABLE, true));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args != null ? args.getString(ARG_TITLE) : null;
        String message = args != null ? args.getString(ARG_MESSAGE) : null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyConfirm();
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        Dialog dialog = builder.create();
        // Even when the dialog is cancelable, a touch outside leaves it up, so back is the only
        // way to reach onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyConfirm();
    }

    private void notifyConfirm() {
        // The listener is read and the field nulled before the call, so a second path, such as a
        // cancel after OK, cannot confirm twice.
        IAlertDialogListener l = listener;
        listener = null;
        if (l != null) {
            l.onConfirm();
        }
    }
}
