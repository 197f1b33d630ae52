/*
 * Shows a two-button question. newInstance puts the title, content and both button texts into the
 * arguments, and onCreate makes the fragment non-cancelable. onCreateDialog builds the AlertDialog
 * with one click handler per button. Each handler takes the listener through takeListener, which
 * clears the field, so after the first click no further callback fires. The listener is kept only
 * in this instance, not in the arguments, so a fragment the system recreates reports neither
 * choice.
 */
package com.zalrerex.cloudliveapp.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Question with a confirm (positive) and a cancel (negative) button. It cannot be dismissed by
 * back or an outside touch, so exactly one of the listener's methods fires.
 */
public class ConfirmDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_CONFIRM = "confirm";
    private static final String ARG_CANCEL = "cancel";

    public interface IConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    private IConfirmDialogListener listener;

    /**
     * Null or empty button texts fall back to the system OK / Cancel.
     */
    public static ConfirmDialogFragment newInstance(String title, String content, String confirm, String cancel) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        args.putString(ARG_CONFIRM, confirm);
        args.putString(ARG_CANCEL, cancel);
        fragment.setArguments(args);
        return fragment;
    }

    public void setConfirmDialogListener(IConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty Bundle stands in for missing arguments, so every getString below returns null.
        // The dialog then falls back to no title, no message and the system button labels.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String title = args.getString(ARG_TITLE);
        String confirm = args.getString(ARG_CONFIRM);
        String cancel = args.getString(ARG_CANCEL);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(args.getString(ARG_CONTENT));
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IConfirmDialogListener l = takeListener();
                if (l != null) l.onConfirm();
            }
        };
        DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IConfirmDialogListener l = takeListener();
                if (l != null) l.onCancel();
            }
        };
        // Example: a confirm of "" or null gives android.R.string.ok, while a confirm of "Send"
        // labels the positive button Send. The cancel button below follows the same rule.
        if (TextUtils.isEmpty(confirm)) {
            builder.setPositiveButton(android.R.string.ok, onConfirm);
        } else {
            builder.setPositiveButton(confirm, onConfirm);
        }
        if (TextUtils.isEmpty(cancel)) {
            builder.setNegativeButton(android.R.string.cancel, onCancel);
        } else {
            builder.setNegativeButton(cancel, onCancel);
        }
        return builder.create();
    }

    private IConfirmDialogListener takeListener() {
        // Read and clear: the first caller gets the listener, and every later caller gets null.
        IConfirmDialogListener l = listener;
        listener = null;
        return l;
    }
}
