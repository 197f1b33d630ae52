/*
 * Screen for creating a course. The user types a title, picks start and end times in one shared
 * time-picker popup, and chooses a live mode from a single-choice list. The create button formats
 * both times and passes them, along with the chosen mode's two type values, to the injected
 * presenter. The presenter answers through onCreateSuccess or onCreateFail, and a loading dialog
 * stays up until then. Whichever time label is in the selected state decides which time the picker
 * writes to. Back and the cancel menu item ask for confirmation once any field has content.
 */
package com.zalrerex.cloudliveapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.entity.ModeEntity;
import com.zalrerex.cloudliveapp.injector.component.DaggerCourseComponent;
import com.zalrerex.cloudliveapp.injector.module.CourseModule;
import com.zalrerex.cloudliveapp.view.CenterTitleToolbar;
import com.zalrerex.cloudliveapp.view.FlowLayoutManager;
import com.zalrerex.cloudliveapp.view.TimePickerPopupWindow;
import com.zalrerex.cloudliveapp.view.adapter.BaseChoiceViewAdapter;
import com.zalrerex.cloudliveapp.view.dialog.ConfirmDialogFragment;
import com.zalrerex.cloudliveapp.view.dialog.DialogFactory;
import com.zalrerex.cloudliveapp.view.dialog.LoadingDialog;
import com.zalrerex.cloudlivepublish.interfaces.ICourse;
import com.zalrerex.cloudlivepublish.presenter.UserManager;
import com.zalrerex.common.utils.ClickManager;
import com.zalrerex.common.utils.KeyBoardUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class CreateCourseActivity extends StatusBarActivity implements ICourse.CreateCourseCallback,
        Toolbar.OnMenuItemClickListener, TimePickerPopupWindow.OnTimeChangedListener, PopupWindow.OnDismissListener, BaseChoiceViewAdapter.OnItemClickListener {

    /**
     * The counter label shows this value minus the current title length. For example, a
     * 7-character title shows 13.
     */
    private static final int TITLE_MAX_NUM = 20;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.btn_create)
    Button btnCreate;
    @BindView(R.id.et_addTitle)
    EditText etAddTitle;
    @BindView(R.id.tv_input_limitSize)
    TextView tvLimitSize;
    @BindView(R.id.toolbar)
    CenterTitleToolbar toolbar;
    @BindView(R.id.rv_mode)
    RecyclerView rvMode;

    /**
     * Set by setupInjector during onCreate, so it is available before any click or callback.
     */
    @Inject
    ICourse.CreateCoursePresenter presenter;
    private LoadingDialog loadingDialog;

    /**
     * labelDateFormat formats the labels shown on screen and requestDateFormat formats the values
     * sent to the presenter. Both use the device's default locale and time zone.
     */
    private SimpleDateFormat labelDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    private SimpleDateFormat requestDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private ModeAdapter modeAdapter;
    private List<ModeEntity> modeList = new ArrayList<>();

    private TimePickerPopupWindow timePickerPopupWindow;
    /**
     * Times are in epoch milliseconds. A value of 0 means no time has been picked yet, and
     * showTimePickerPopupWindow then leaves the picker at its own default.
     */
    private long startLiveTime = 0;
    private long endLiveTime = 0;

    private int modeType = 3;
    private int scenesType = 1;
    /**
     * Matches the first entry that initModeList always adds, and the adapter highlights index 0
     * when nothing is selected. The screen therefore starts with that mode both chosen and shown.
     */
    private ModeEntity currentModeEntity = new ModeEntity("大班", 3, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_course);
        // Views must be bound before init and intiView, because intiView configures the toolbar
        // and the RecyclerView.
        ButterKnife.bind(this);
        init();
        intiView();
        initEvent();
    }

    private void init() {
        // Injection runs first so that presenter is set before any event can reach it.
        setupInjector();
        loadingDialog = new LoadingDialog(this);
        initModeList();
    }

    private void initModeList() {
        modeList.add(new ModeEntity("大班", 3, 1));
        // Further modes are added only when UserManager grants the matching permission. The order
        // of the list fixes the positions that onItemClick later looks up.
        if (hasPowerForRtc()) {
            modeList.add(new ModeEntity("小班", 5, 1));
        }
        if (hasPowerForLife()) {
            modeList.add(new ModeEntity("生活直播", 3, 2));
        }
    }

    private void setupInjector() {
        DaggerCourseComponent.builder().appComponent(getAppComponent()).courseModule(new CourseModule()).build().inject(this);
    }

    private void intiView() {
        toolbar.inflateLeftMenu(R.menu.create_course_menu);
        //显示直播模式
        rvMode.setLayoutManager(new FlowLayoutManager());

        // The adapter shares modeList itself, so the positions it reports index the same list that
        // onItemClick reads.
        modeAdapter = new ModeAdapter(this, modeList);
        modeAdapter.setCancleSelect(false);
        modeAdapter.setOnItemClickListener(this);
        rvMode.setAdapter(modeAdapter);
    }

    private boolean hasPowerForRtc() {
        return UserManager.getInstance().hasPowerForRtc();
    }

    private boolean hasPowerForLife() {
        return UserManager.getInstance().hasPowerForLife();
    }

    private void initEvent() {
        toolbar.setOnMenuItemClickListener(this);
        etAddTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. With 20 as the maximum, a 5-character title shows 15.
                tvLimitSize.setText(TITLE_MAX_NUM - s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @OnClick({R.id.tv_start_time, R.id.tv_end_time, R.id.btn_create})
    public void onClick(View v) {
        // Clicks that ClickManager reports as not clickable for this view id are dropped.
        if (!ClickManager.getInstance().isClickable(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_start_time:
                // Hides the keyboard so that it does not cover the popup.
                KeyBoardUtils.closeKeybord(etAddTitle, this);
                showTimePickerPopupWindow(startLiveTime);
                // The selected flag marks which label the next picked time belongs to.
                // onTimeChanged reads it and onDismiss clears it.
                tvStartTime.setSelected(true);
                tvEndTime.setSelected(false);
                break;
            case R.id.tv_end_time:
                KeyBoardUtils.closeKeybord(etAddTitle, this);
                showTimePickerPopupWindow(endLiveTime);
                tvStartTime.setSelected(false);
                tvEndTime.setSelected(true);
                break;
            case R.id.btn_create:
                String title = etAddTitle.getText().toString().trim();
                // DateFormat.format accepts a Long and treats it as epoch milliseconds.
                String startTime = requestDateFormat.format(startLiveTime);
                String endTime = requestDateFormat.format(endLiveTime);
                // The dialog goes up before the call. Both presenter callbacks hide it again.
                showLoadingIndicator(true);
                presenter.createCourse(title, startTime, endTime, currentModeEntity.modeType, currentModeEntity.scenesType, this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        gobBack();
    }

    //左上角返回
    public void gobBack() {
        // The time labels get text only in onTimeChanged. If no title has been typed and no time
        // picked, the activity closes without asking.
        if (TextUtils.isEmpty(etAddTitle.getText().toString()) &&
                TextUtils.isEmpty(tvStartTime.getText()) &&
                TextUtils.isEmpty(tvEndTime.getText())
                ) {
            finish();
        } else {
            DialogFactory.showConfirmDialog(getFragmentManager(), getString(R.string.exit_editor), new ConfirmDialogFragment.IConfirmDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    // Tells the caller nothing was created. The success path sets RESULT_OK
                    // instead.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }


    /**
     * 显示加载指示器
     *
     * @param show true为显示，false为隐藏
     */
    public void showLoadingIndicator(boolean show) {
        // The hide branch drops the dialog reference, so the next show creates a fresh
        // LoadingDialog.
        if (!show && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setOnCancelListener(null);
            loadingDialog.dismiss();
            loadingDialog = null;
            return;
        }
        // Does nothing if a dialog is already showing, which stops a second listener being set or
        // a second show call.
        if (show && (loadingDialog == null || !loadingDialog.isShowing())) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }

            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog, for example with Back, also cancels the pending
                    // presenter request.
                    presenter.cancel();
                    loadingDialog.setOnCancelListener(null);
                }
            });
            loadingDialog.show();
        }
    }

    @Override
    public void onCreateSuccess() {
        showLoadingIndicator(false);
        Toast.makeText(this, getString(R.string.create_success), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreateFail(int errorCode, String msg) {
        showLoadingIndicator(false);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cancel:
                gobBack();
                break;
        }
        // Returns true for every item, so all menu clicks count as handled.
        return true;
    }

    private void showTimePickerPopupWindow(long timeInMillis) {
        ensureTimePickerPopupWindow();
        if (timeInMillis > 0) {
            timePickerPopupWindow.setCurrentTime(timeInMillis);
        }
        // The popup is sized to match its parent and anchored to the content root at bottom
        // center.
        timePickerPopupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void ensureTimePickerPopupWindow() {
        // Created lazily on the first time click, then reused for both the start and end labels.
        if (timePickerPopupWindow == null) {
            timePickerPopupWindow = new TimePickerPopupWindow(this, this);
            timePickerPopupWindow.setOnDismissListener(this);
            timePickerPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            timePickerPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onTimeChanged(long timeInMillis) {
        // onClick marks only one label as selected at a time. If neither is selected, the picked
        // time is ignored.
        if (tvStartTime.isSelected()) {
            startLiveTime = timeInMillis;
            tvStartTime.setText(labelDateFormat.format(timeInMillis));
        } else if (tvEndTime.isSelected()) {
            endLiveTime = timeInMillis;
            tvEndTime.setText(labelDateFormat.format(timeInMillis));
        }
    }

    @Override
    public void onDismiss() {
        // Clears the flag so that later picker callbacks no longer write to this label.
        if (tvStartTime.isSelected()) {
            tvStartTime.setSelected(false);
        } else if (tvEndTime.isSelected()) {
            tvEndTime.setSelected(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its resources when the screen is destroyed.
        presenter.destroy();
    }

    @Override
    public void onItemClick(BaseChoiceViewAdapter adapter, View view, int position) {
        // position indexes modeList, the same list the adapter shows. The chosen entry's modeType
        // and scenesType are sent when the course is created.
        currentModeEntity = modeList.get(position);
    }

    public static class ModeAdapter extends BaseChoiceViewAdapter<ModeEntity> {
        public ModeAdapter(Context context, List<ModeEntity> dataList) {
            super(context, R.layout.activity_create_course_item_type, dataList, false);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Button tvTypeName = holder.getView(R.id.btn_mode_type);
            tvTypeName.setText(dataList.get(position).name);

            // With no recorded selection, position 0 is highlighted. For example, in a two-mode
            // list before any tap, only the first button is selected and white.
            int selectedIndex = selectedIndexs.isEmpty() ? 0 : selectedIndexs.get(0);
            if (selectedIndex == position) {
                tvTypeName.setSelected(true);
                tvTypeName.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                tvTypeName.setSelected(false);
                tvTypeName.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
    }
}
