/*
 * Shows the course upload entries held by VODResServiceManager. The user can delete, pause, start
 * or re-upload an entry, and can toggle automatic upload. uploadDataList is a separate list,
 * refilled from the manager when the screen opens and after each delete, and then handed to the
 * adapter. A tap on an entry's progress view maps its state to a manager call and sets the view's
 * state directly. The switch reads and writes SettingManager and does not touch the list.
 */
package com.zalrerex.cloudliveapp.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.CircleProgressView;
import com.zalrerex.cloudliveapp.view.adapter.UploadListAdapter;
import com.zalrerex.cloudliveapp.view.dialog.ConfirmDialogFragment;
import com.zalrerex.cloudliveapp.view.dialog.DialogFactory;
import com.zalrerex.cloudlivepublish.model.bean.CourseUploadInfo;
import com.zalrerex.cloudlivepublish.presenter.SettingManager;
import com.zalrerex.cloudlivepublish.vod.VODResServiceManager;
import com.zalrerex.common.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 *课件上传列表
 */
public class VODResManageActivity extends StatusBarActivity {
    /**
     * Package-private so the generated binding class can assign these views.
     */
    RecyclerView rvUploadList;
    Switch switchUploadAuto;

    private List<CourseUploadInfo> uploadDataList;
    private UploadListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        ButterKnife.bind(this);
        initView();
        initEvent();
    }

    private void initView() {
        uploadDataList = new ArrayList<>();
        // Filled before the adapter is created, so the first layout already shows the current
        // entries.
        updateUploadData();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvUploadList.setLayoutManager(linearLayoutManager);
        adapter = new UploadListAdapter(this, uploadDataList, new UploadItemClickListener());
        rvUploadList.setAdapter(adapter);
    }

    private void initEvent() {
        // The switch is set before its listener is attached, so this initial setChecked does not
        // write the setting back.
        switchUploadAuto.setChecked(SettingManager.isOpenUploadAutoFunction());
        switchUploadAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingManager.setIsOpenUploadAutoFunction(VODResManageActivity.this, isChecked);
            }
        });
    }

    /**
     * Package-private so the generated binding can call it for the back button.
     */
    void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    public void updateUploadData() {
        // Clearing first means a null result from the manager leaves an empty list rather than old
        // entries.
        uploadDataList.clear();
        List<CourseUploadInfo> courseUploadInfos = VODResServiceManager.getCourseUploadInfos();
        if (courseUploadInfos == null) {
            return;
        }

        for (CourseUploadInfo info : courseUploadInfos) {
            uploadDataList.add(info);
        }
    }

    public void updateDataSetChanged() {
        updateUploadData();
        // The same list instance is passed again after refilling, and then redrawn.
        adapter.setList(uploadDataList);
        adapter.notifyDataSetChanged();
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
        // Leaving drops the rows' listeners here, before the screen below resumes and registers
        // its own again (onDestroy would come after that).
        if (isFinishing()) {
            VODResServiceManager.removeAllOnCourseUploadStateListener();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class UploadItemClickListener implements UploadListAdapter.OnItemClickListener {

        @Override
        public void onItemDelete(View v, int position) {
            // A position past the end is ignored; for example, 5 in a 5-entry list.
            if (uploadDataList == null || uploadDataList.size() <= position) {
                return;
            }

            VODResServiceManager.deleteCourseData(uploadDataList.get(position));
            updateDataSetChanged();
        }

        @Override
        public void onItemProgressViewClick(final CircleProgressView circleProgressView, int position) {

            // Checks run in order: status 2 only shows a toast, status 9 (finished) uploads again,
            // an active upload is paused, and anything else starts an upload depending on the
            // network.
            final CourseUploadInfo courseUploadInfo = uploadDataList.get(position);

            if (courseUploadInfo.getStatus() == CourseUploadInfo.STATUS_PROCESSING) {     //正在处理，点击不响应
                Toast.makeText(VODResManageActivity.this, "正在处理中,请稍后操作", Toast.LENGTH_SHORT).show();
                return;
            } else if (courseUploadInfo.getStatus() == CourseUploadInfo.STATUS_FINISHED) {   //已完成，可重新上传
                circleProgressView.setState(CircleProgressView.STATE_RUNNING);
                VODResServiceManager.reUpload(courseUploadInfo);
            } else if (VODResServiceManager.isUploading(courseUploadInfo)) {  //正在上传 ，点击将状态设置为暂停
                VODResServiceManager.pause(courseUploadInfo);
                circleProgressView.setState(CircleProgressView.STATE_PAUSE);
            } else {

                // Case 1 uploads at once, case 2 asks through a dialog first, and case 0 only
                // warns; any other value does nothing.
                int netWorkState = NetworkUtils.getConnectivityStatus(VODResManageActivity.this);

                switch (netWorkState) {
                    case 1:
                        VODResServiceManager.upload(courseUploadInfo);
                        circleProgressView.setState(CircleProgressView.STATE_RUNNING);
                        break;
                    case 2:
                        // The upload and the running state are applied in onCancel; onConfirm
                        // leaves the entry untouched.
                        DialogFactory.showConfirmDialog(getFragmentManager(), getString(R.string.tip), getString(R.string.upload_netSwitch_tip),
                                getString(R.string.yes), getString(R.string.no), new ConfirmDialogFragment.IConfirmDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                    }

                                    @Override
                                    public void onCancel() {
                                        VODResServiceManager.upload(courseUploadInfo);
                                        circleProgressView.setState(CircleProgressView.STATE_RUNNING);
                                    }
                                });
                        break;
                    case 0:
                        Toast.makeText(VODResManageActivity.this, "网络异常，请先检查网络", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
