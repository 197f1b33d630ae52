/*
 * Settings screen that keeps two feature switches in sync with SettingManager and shows the cache
 * size, refreshed on every resume. It also handles clearing the cache, signing out, going back and
 * opening VODResManageActivity. Clicks from four views all arrive in the single onClick, which
 * switches on the view id. ButterKnife.bind must run before initEvent, because the bound fields
 * stay null until then.
 */
package com.zalrerex.cloudliveapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.SwitchButton;
import com.zalrerex.cloudliveapp.view.dialog.ConfirmDialogFragment;
import com.zalrerex.cloudliveapp.view.dialog.DialogFactory;
import com.zalrerex.cloudlivepublish.presenter.SettingManager;
import com.zalrerex.cloudlivepublish.presenter.UserManager;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends StatusBarActivity {
    @BindView(R.id.tv_cache)
    TextView tvCache;
    @BindView(R.id.sb_draw_switch)
    SwitchButton sbDrawSwitch;
    @BindView(R.id.sb_beauty_switch)
    SwitchButton sbBeautySwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        initView();
        initEvent();
    }

    private void initView() {
    }

    private void initEvent() {
        /**
         * 功能开关事件监听初始化
         */
        sbDrawSwitch.setToggleState(SettingManager.isOpenDrawFunction());
        sbDrawSwitch.setOnToggleStateChangeListener(new SwitchButton.OnToggleStateChangeListener() {
            @Override
            public void onToggleStateChange(boolean state) {
                // Every toggle writes straight to SettingManager with this activity as context. No
                // other save step is needed.
                SettingManager.setIsOpenDrawFunction(SettingActivity.this, state);
            }
        });

        sbBeautySwitch.setToggleState(SettingManager.isOpenSkinBlurFunction());
        sbBeautySwitch.setOnToggleStateChangeListener(new SwitchButton.OnToggleStateChangeListener() {
            @Override
            public void onToggleStateChange(boolean state) {
                SettingManager.setIsOpenSkinBlurFunction(SettingActivity.this, state);
            }
        });
    }

    @OnClick({R.id.iv_back_course, R.id.tv_exit_user, R.id.rl_clear_cache, R.id.rl_goto_upload})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_course:
                finish();
                break;

            case R.id.rl_clear_cache:
                clearCache();
                break;

            case R.id.tv_exit_user:
                DialogFactory.showConfirmDialog(getFragmentManager(), getString(R.string.confirm_exit), new ConfirmDialogFragment.IConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Analytics sign-off runs before the local logout. Then result code 1 is
                        // set for any caller that started this screen for a result, the login
                        // screen opens and this screen closes.
                        MobclickAgent.onProfileSignOff();
                        UserManager.getInstance().logout(SettingActivity.this);
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        setResult(1);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;

            case R.id.rl_goto_upload:
                Intent intent = new Intent(this, VODResManageActivity.class);
                startActivity(intent);
                break;
            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading on every resume keeps the label current after returning from other screens.
        tvCache.setText(SettingManager.getCacheSize());
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * 清理缓存
     */
    public void clearCache() {
        SettingManager.clearCache();
        // The label is reset to "0B" directly instead of re-reading the size after clearing.
        tvCache.setText("0B");
        Toast.makeText(this, getString(R.string.clear_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
