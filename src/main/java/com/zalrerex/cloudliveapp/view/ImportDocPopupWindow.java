package com.zalrerex.cloudliveapp.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrerex.cloudliveapp.R;

/**
 * The import's progress over the screen's title bar. Not focusable, so back still reaches the
 * screen, which cancels the import.
 */
public class ImportDocPopupWindow extends PopupWindow {
    private final ProgressBar pbImport;
    private final TextView tvProgress;

    public ImportDocPopupWindow(Context context) {
        super(View.inflate(context, R.layout.popup_import_doc, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pbImport = getContentView().findViewById(R.id.pb_import);
        tvProgress = getContentView().findViewById(R.id.tv_import_progress);
        updateProgress(0);
    }

    /**
     * progress: percent, 0-100.
     */
    public void updateProgress(float progress) {
        pbImport.setProgress((int) progress);
        tvProgress.setText(tvProgress.getResources().getString(R.string.importing, (int) progress));
    }
}
