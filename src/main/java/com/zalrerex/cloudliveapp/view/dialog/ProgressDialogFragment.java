/*
 * Shows a progress dialog whose content is a view built in code. max and progress live in fields.
 * setMax and setProgress store them and, while the view exists, push them into progressBar at
 * once. onCreateView creates the bar and applies the stored values, and onDestroyView drops the
 * reference, so setters called before or after the view only store values for the next view.
 * Neither value is saved in the arguments or instance state, so a fragment the system recreates
 * starts again at 100 and 0.
 */
package com.zalrerex.cloudliveapp.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Non-cancelable dialog with a message and a horizontal progress bar. Max and progress may be
 * set before the dialog is shown; they are applied when its view is built. The content is the
 * fragment's own view, so isVisible() is true while the dialog shows.
 */
public class ProgressDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    private int max = 100;
    private int progress;
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private ProgressBar progressBar;

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so the call can be chained after newInstance. setProgress returns nothing and
     * so ends a chain.
     */
    public ProgressDialogFragment setMax(int max) {
        this.max = max;
        if (progressBar != null) {
            progressBar.setMax(max);
        }
        return this;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set. DialogFragment sets the
        // fragment's view as content only after onCreateDialog returns, so this request comes in
        // time.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // Example: at density 2.0 the padding is 40 px, and the minimum width below is 560 px.
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth((int) (280 * density));

        TextView messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setText(getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null);
        layout.addView(messageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Max is applied first. With max 200 and progress 150 stored, setting the progress against
        // the default max of 100 would cap it at 100.
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        barParams.topMargin = padding / 2;
        layout.addView(progressBar, barParams);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressBar = null;
    }
}
