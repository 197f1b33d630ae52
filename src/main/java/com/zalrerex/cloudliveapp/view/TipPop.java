/*
 * Shows a tip text in a popup anchored to a view. The popup is built once in the constructor, then
 * shown, dismissed or queried through wrappers that do nothing, or report not shown, when popView
 * is null; setTips changes the text whether or not the popup is showing.
 */
package com.zalrerex.cloudliveapp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.widget.PopView;

public class TipPop {
    private PopView popView;
    @BindView(R.id.tv_tips)
    TextView tvTips;

    public TipPop(Context context) {
        init(context);
    }

    /**
     * 初始化 PopWindow
     *
     * @param context
     */
    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_tips, null);
        popView = new PopView(context).setContentView(view)
                .setFocusable(true)
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .setFocusAndOutsideEnable(true)
                .createPopup();
        // Binding runs after inflation so tvTips points into this popup's layout; until then
        // setTips would fail on a null view.
        ButterKnife.bind(this, view);
    }

    /**
     * 显示 菜单
     *
     * @param anchorView
     */
    public void show(View anchorView) {
        if (popView == null) {
            return;
        }
        popView.showAtAnchorView(anchorView, 0, 0);
    }

    public void dismiss() {
        if (popView == null) {
            return;
        }
        // Dismiss is called only when the popup reports that it is showing.
        if (isShow()) {
            popView.dismiss();
        }
    }

    /**
     * 返回当前菜单状态
     *
     * @return
     */
    public boolean isShow() {
        if (popView == null) {
            return false;
        }
        return popView.isShowing();
    }

    public void setTips(String s) {
        tvTips.setText(s);
    }
}
