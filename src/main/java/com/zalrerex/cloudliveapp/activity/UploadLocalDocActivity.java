/*
 * Lists local documents for upload, scans the device for them, and lets the user start or stop
 * each document's upload. On creation it takes the scan presenter's current list and starts a scan
 * only if that list is empty. Scan callbacks then refill the shared mDocList and notify the
 * adapter. The isScanning flag links the scan button text, the scan callbacks and the row clicks.
 * The upload presenter is checked before a rescan and before leaving the screen, and both are
 * refused or confirmed while it reports work in progress.
 */
package com.zalrerex.cloudliveapp.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.CircleProgressView;
import com.zalrerex.cloudliveapp.view.adapter.LocalDocUploadAdapter;
import com.zalrerex.cloudliveapp.view.dialog.ConfirmDialogFragment;
import com.zalrerex.cloudliveapp.view.dialog.DialogFactory;
import com.zalrerex.cloudlivepublish.interfaces.IScanFiles;
import com.zalrerex.cloudlivepublish.interfaces.IUploadDoc;
import com.zalrerex.cloudlivepublish.model.bean.LocalDocInfoBean;
import com.zalrerex.cloudlivepublish.presenter.ScanFilesPreseneterImpl;
import com.zalrerex.cloudlivepublish.presenter.UploadDocPresenterImpl;
import com.zalrerex.common.utils.ClickManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地文档选择页面
 */

public class UploadLocalDocActivity extends StatusBarActivity implements IScanFiles.OnScanFileCallback {
    /**
     * Package-private, not private, because the generated binding class in the same package
     * assigns these views in its constructor.
     */
    ListView lvDocList;
    TextView tvSearchDoc;
    TextView tvScanInfo;
    ProgressBar pbScan;

    /**
     * Cleared and refilled in place rather than reassigned, and each change is followed by
     * notifyDataSetChanged on the adapter built from it.
     */
    private ArrayList<LocalDocInfoBean> mDocList;
    private IScanFiles.ScanFilesPresenter scanFilesPresenter;
    private LocalDocAdapter adapter;
    /**
     * True from the start of a scan until it is stopped, fails or completes; it decides whether
     * the scan button stops or restarts, and it blocks status-1 uploads in the rows.
     */
    private boolean isScanning = false;//是否正在扫描
    private IUploadDoc.UploadDocPresenter uploadDocPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_local_doc);
        // Binding must follow setContentView so the views exist, and precede initView, which uses
        // lvDocList and the text views.
        ButterKnife.bind(this);

        // init must run first, because initView builds the adapter on mDocList, which init fills.
        init();
        initView();
    }

    private void init() {
        uploadDocPresenter = new UploadDocPresenterImpl();
        scanFilesPresenter = new ScanFilesPreseneterImpl();
        mDocList = new ArrayList<>();
        // Seeded with the presenter's current list; when that list is non-empty, initView skips
        // the automatic scan.
        mDocList.addAll(scanFilesPresenter.getScanDocList());
        // Registered before initView can start a scan, so the first callbacks reach this activity.
        scanFilesPresenter.setOnScanDocListener(this);
    }

    private void initView() {
        adapter = new LocalDocAdapter(mDocList);
        lvDocList.setAdapter(adapter);

        // Example: with 3 documents already listed, the screen opens as finished with a rescan
        // button; with 0, scanning starts at once and the button offers to stop it.
        if (mDocList.size() > 0) {
            tvScanInfo.setText(getString(R.string.scan_complete));
            tvSearchDoc.setText(getString(R.string.scan_again));
        } else {
            tvSearchDoc.setText(getString(R.string.pause_scan));
            isScanning = true;
            scanFilesPresenter.doScanLocalDoc();
        }
    }

    //返回按钮和扫描按钮点击
    public void onClick(View v) {
        // The generated binding wires both the back view and the scan view to this method; any
        // other id is ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_search_doc:
                startOrStopScan(v);
                break;
        }
    }

    /**
     * 开启或停止扫描
     *
     * @param v
     */
    public void startOrStopScan(View v) {
        // Returns early when ClickManager reports this view id as not clickable at the moment.
        if(!ClickManager.getInstance().isClickable(v.getId())) return;
        // Stopping and restarting a scan are both refused while the upload presenter reports work
        // in progress.
        if (uploadDocPresenter.isUploadOrCovering()) {
            Toast.makeText(this, "文档正在上传!", Toast.LENGTH_SHORT).show();
            return;
        }


        // Stopping keeps whatever onScanning last pushed into mDocList and switches the labels to
        // the finished state.
        if (isScanning) { //正在扫描，则暂停扫描
            isScanning = false;
            scanFilesPresenter.stopScanLocalDoc();
            pbScan.setVisibility(View.GONE);
            tvScanInfo.setText(getString(R.string.scan_complete));
            tvSearchDoc.setText(getString(R.string.scan_again));
        } else { //不在扫描，则开始扫描
            // A new scan empties the list first, so the notify below redraws an empty list until
            // onScanning delivers finds.
            mDocList.clear();
            scanFilesPresenter.doScanLocalDoc();
            isScanning = true;

            tvScanInfo.setText(getString(R.string.start_scann_label));
            tvSearchDoc.setText(getString(R.string.pause_scan));
        }

        // Runs on both branches, so the adapter is notified after mDocList has been cleared.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScanning(List<LocalDocInfoBean> data) {
        // Each progress callback shows the spinner, since the start branch of startOrStopScan does
        // not.
        pbScan.setVisibility(View.VISIBLE);
        // The count shown is data.size() at every callback. For example, it shows 7 while the list
        // below still holds the 6 from the previous even count.
        tvScanInfo.setText(
                Html.fromHtml("<font color='#666666'>正在扫描...已获取</font><font color='#333333'>" + data.size() + "</font><font color='#666666'>个文档</font><font color='#333333'>"));

        // The list takes the finds and is redrawn only for non-zero, even counts, so its data never
        // changes without a notify. onScanComplete always pushes the final list.
        if (data.size() > 0 && data.size() % 2 == 0) {
            mDocList.clear();
            mDocList.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScanFail(int code, String hint) {
        // On failure the list stays as it is, and the presenter's hint text replaces the status
        // label.
        isScanning = false;
        pbScan.setVisibility(View.GONE);
        tvSearchDoc.setText(getString(R.string.scan_again));
        tvScanInfo.setText(hint);
    }

    @Override
    public void onScanComplete(List<LocalDocInfoBean> data) {
        // Completion replaces the list with the final data. This also covers an odd last count
        // that onScanning skipped.
        isScanning = false;
        pbScan.setVisibility(View.GONE);
        tvScanInfo.setText(getString(R.string.scan_complete));
        tvSearchDoc.setText(getString(R.string.scan_again));

        mDocList.clear();
        mDocList.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        //如果正在上传，则提示
        if (uploadDocPresenter.isUploadOrCovering()) {
            showExitTip();
            return;
        }

        // Reached only when nothing is uploading; otherwise leaving depends on the dialog in
        // showExitTip.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end calls report this screen to the analytics SDK under its simple
        // class name.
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
        // Releases both presenters created in init; the null checks cover a destroy that happens
        // before init ran.
        if (scanFilesPresenter != null) {
            scanFilesPresenter.destroy();
        }
        if (uploadDocPresenter != null) {
            uploadDocPresenter.destroy();
        }
    }

    /**
     * Row adapter; as an inner class it reaches the activity's presenters and its isScanning flag.
     */
    class LocalDocAdapter extends LocalDocUploadAdapter<LocalDocInfoBean> {
        public LocalDocAdapter(ArrayList<LocalDocInfoBean> list) {
            super(list, R.layout.item_upload_local_doc);
        }

        @Override
        protected void setViewData(ViewHolder holder, final LocalDocInfoBean data, int position) {
            // Tags the holder with this row's path, then registers it with the upload presenter as
            // an observer.
            holder.setPath(data.getPath());
            uploadDocPresenter.addObserver(holder);

            ImageView ivIcon = holder.getView(R.id.iv_doc_type);
            final CircleProgressView circleProgressView = holder.getView(R.id.cpv_status_view);

            TextView tvTitle = holder.getView(R.id.tv_doc_title);
            tvTitle.setText(data.getName());

            // Resetting to idle makes refreshProgressView take its full mapping branch. A reused
            // holder could otherwise still be in the running state and get only a progress update.
            circleProgressView.setState(CircleProgressView.STATE_IDLE);
            circleProgressView.setMax(100);

            // A file type other than these four leaves the icon as it was last set.
            switch (data.getFileType()) {
                case PDF:
                    ivIcon.setImageResource(R.mipmap.pdf_icon);
                    break;
                case EXCEL:
                    ivIcon.setImageResource(R.mipmap.excel_icon);
                    break;
                case PPT:
                    ivIcon.setImageResource(R.mipmap.ppt_icon);
                    break;
                case WORD:
                    ivIcon.setImageResource(R.mipmap.word_icon);
                    break;
            }

            // A new listener is set on every bind and captures this row's data.
            circleProgressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 1 is the only start case blocked while scanning. Statuses 2, 5, 9 and
                    // 10 start directly, 3, 4 and 7 stop, 8 only shows a toast, and any other
                    // status does nothing.
                    switch (data.getStatus()) {
                        case 1:
                            if (isScanning) {
                                Toast.makeText(UploadLocalDocActivity.this, "正在扫描，请稍后上传!", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            uploadDocPresenter.startUploadAndCover(data);
                            break;

                        case 2:
                        case 5:
                        case 9:
                        case 10:
                            uploadDocPresenter.startUploadAndCover(data);
                            break;

                        case 3:
                        case 4: //正在上传
                        case 7: //处理中
                            uploadDocPresenter.stopUploadOrCover(data);
                            break;

                        case 8: //已上传
                            Toast.makeText(UploadLocalDocActivity.this, "已经上传过了", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });

            refreshProgressView(holder, data);
        }

        @Override
        public void notifyInfoChange(ViewHolder holder, LocalDocInfoBean data) {
            refreshProgressView(holder, data);
        }

        private void refreshProgressView(ViewHolder holder, LocalDocInfoBean data) {
            CircleProgressView circleProgressView = holder.getView(R.id.cpv_status_view);

            TextView tvTranscode = holder.getView(R.id.tv_step);
            // The step label is shown only for statuses 4 and 7, and its text tells which of the
            // two it is.
            if (data.getStatus() == 4 || data.getStatus() == 7) {
                if (tvTranscode.getVisibility() != View.VISIBLE) {
                    tvTranscode.setVisibility(View.VISIBLE);
                }
                tvTranscode.setText(data.getStatus() == 4 ? "正在上传" : "处理中");

            } else {
                if (tvTranscode.getVisibility() != View.GONE) {
                    tvTranscode.setVisibility(View.GONE);
                }
            }

            // Example: a row already running at status 4 whose progress goes from 30 to 45 only
            // gets setProgress(45). A row moving from status 3 to 4 goes through the mapping,
            // becomes running, and then gets its progress.
            if (circleProgressView.getState() == CircleProgressView.STATE_RUNNING && (data.getStatus() == 4 || data.getStatus() == 7)) { // 状态不变，只更新进度
                circleProgressView.setProgress(data.getProgress());
            } else {    // 将上传状态映射为进度控件的状态
                int newState;
                switch (data.getStatus()) {
                    case 3:
                        newState = CircleProgressView.STATE_WAIT;
                        break;
                    case 4: //正在上传
                    case 7: //处理中
                        newState = CircleProgressView.STATE_RUNNING;
                        break;
                    case 5:
                    case 9:
                        newState = CircleProgressView.STATE_ERROR;
                        break;
                    case 8: //已上传
                        newState = CircleProgressView.STATE_COMPLETED;
                        break;
                    // Statuses 1, 2 and 10, among others, fall through to idle.
                    default:
                        newState = CircleProgressView.STATE_IDLE;
                }
                circleProgressView.setState(newState);
                if (newState == CircleProgressView.STATE_RUNNING) {
                    circleProgressView.setProgress(data.getProgress());
                }
            }
        }
    }

    /**
     * Confirming stops every upload and then finishes; cancelling keeps the screen open with the
     * uploads still running.
     */
    public void showExitTip() {
        DialogFactory.showConfirmDialog(getFragmentManager(), getString(R.string.exit_tip),
                new ConfirmDialogFragment.IConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        uploadDocPresenter.stopAll();
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }
}
