/*
 * Shows a course list and opens a live screen for a tapped course, while tracking background video
 * uploads. Course data flows through the injected presenter: loadCourses answers with
 * onLoadCoursesSuccess or onNoCourseData, which switch the status layout, and a successful load
 * starts status polling that feeds onCourseStatusChange. Tapping a course shows a loading dialog
 * and calls checkAllowedToLive; onAllowedToLive then picks one of three live routes. Upload
 * progress lands in uploadingSet through listeners added in onResume and removed in onPause, and
 * drives an animated upload button. onResume uses isInited and checkVODUpload to decide whether to
 * load the list and offer pending uploads.
 */
package com.zalrerex.cloudliveapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalrerex.cloudliveapp.GlideApp;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.injector.component.DaggerCourseComponent;
import com.zalrerex.cloudliveapp.injector.module.CourseModule;
import com.zalrerex.cloudliveapp.utils.ToastUtils;
import com.zalrerex.cloudliveapp.view.CenterTitleToolbar;
import com.zalrerex.cloudliveapp.view.MultipleStatusLayout;
import com.zalrerex.cloudliveapp.view.adapter.CourseAdpater;
import com.zalrerex.cloudliveapp.view.dialog.ConfirmDialogFragment;
import com.zalrerex.cloudliveapp.view.dialog.DialogFactory;
import com.zalrerex.cloudliveapp.view.dialog.LoadingDialog;
import com.zalrerex.cloudlivepublish.interfaces.ICourse;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.cloudlivepublish.model.bean.CourseUploadInfo;
import com.zalrerex.cloudlivepublish.presenter.SettingManager;
import com.zalrerex.cloudlivepublish.presenter.UserManager;
import com.zalrerex.cloudlivepublish.vod.VODResServiceManager;
import com.zalrerex.cloudlivepublish.vod.events.OnCourseUploadStatusChangeListener;
import com.zalrerex.common.utils.ClickManager;
import com.zalrerex.common.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * The activity is its own listener for presenter results, pull-to-refresh, clicks, list items and
 * the toolbar menu, so every callback updates this screen's views directly.
 */
public class MyCourseActivity extends StatusBarActivity
        implements ICourse.LoadCoursesCallback, ICourse.CheckAllowToLiveCallback,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        CourseAdpater.OnItemClickListener, Toolbar.OnMenuItemClickListener, ICourse.CourseStatusChange {

    private static String TAG = MyCourseActivity.class.getName();

    /**
     * Request codes passed to navigation and matched in onActivityResult; they must stay distinct
     * so each result reaches the right branch.
     */
    private static final int REQUEST_ADD_CODE = 0;
    private static final int REQUEST_SETTING_CODE = 1;
    private static final int REQUEST_LIVE_CODE = 2;
    /**
     * Time in ms of the last back press that showed the exit toast; it starts at 0, so the first
     * press always shows the toast.
     */
    private long preClickTime;
    private CourseAdpater adapter;
    /**
     * Created lazily by showLoadingIndicator and set back to null once dismissed, so the next show
     * builds a new dialog.
     */
    private LoadingDialog loadingDialog;
    @Inject
    ICourse.CoursePresenter coursePresenter;

    @BindView(R.id.ll_bad_netStatus)
    LinearLayout badNetStatusLayout;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.ib_upload_btn)
    ImageView ibUploadBtn;

    @BindView(R.id.rcv_course)
    RecyclerView rcvCourse;

    @BindView(R.id.layout_multiple_status)
    MultipleStatusLayout statusLayout;

    @BindView(R.id.toolbar)
    CenterTitleToolbar toolbar;

    /**
     * Course approved for live, stored by showLiveCourse and read by startLiveActivity; it is not
     * cleared, so it keeps the last approved course.
     */
    private CourseBean enterCourseData;

    /**
     * False until the first onResume; only that first pass loads courses unconditionally, and
     * later passes check uploads only when checkVODUpload is set.
     */
    private boolean isInited = false;
    /**
     * 从直播页面返回时，是否重新检查视频后台上传状态
     */
    private boolean checkVODUpload = false;
    int pendingCount = 0;
    /**
     * Ids of courses whose upload is in progress; being a set, repeated events for one course
     * count once, and the button shows while it is non-empty.
     */
    Set<String> uploadingSet = new LinkedHashSet<String>();
    /**
     * One listener is shared by every course's registration; for example, two courses uploading
     * and then one finishing leaves size 1, so the button stays visible.
     */
    private OnCourseUploadStatusChangeListener onCourseUploadStatusChangeListener = new OnCourseUploadStatusChangeListener() {
        @Override
        public void onStatusChanged(CourseUploadInfo info) {
            String courseId = info.getCourseId();
            if (VODResServiceManager.isUploading(info)) {
                uploadingSet.add(courseId);
            } else {
                uploadingSet.remove(courseId);
            }
            showUploadAnimation(uploadingSet.size() > 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course);
        // Binding has to come before initView, which uses the bound toolbar, list and layouts, and
        // injection has to finish before onResume uses coursePresenter.
        ButterKnife.bind(this);
        init();
        initView();
        initEvent();
        swipeRefreshLayout.setEnabled(true);
    }

    private void init() {
        setupInjector();
    }

    private void setupInjector() {
        // Builds the component from a new CourseModule plus the app-wide component and fills the
        // @Inject field; until this runs, coursePresenter is null.
        DaggerCourseComponent.builder().courseModule(new CourseModule()).appComponent(getAppComponent()).build().inject(this);
    }

    private void initView() {
        toolbar.inflateMenu(R.menu.my_course_menu);
        // The left menu is added only when the user may create courses; the same check decides the
        // empty view's create button below.
        if (hasCreateCoursePower()) {
            toolbar.inflateLeftMenu(R.menu.my_course_left_menu);
        }
        toolbar.setOnMenuItemClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        rcvCourse.setLayoutManager(manager);
        // The adapter starts without data; showCourses and onCourseStatusChange replace its list
        // later.
        adapter = new CourseAdpater(null, this);
        rcvCourse.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        swipeRefreshLayout.setOnRefreshListener(this);

        View emptyView = View.inflate(this, R.layout.layout_empty_course, null);
        Button button = (Button) emptyView.findViewById(R.id.btn_create);
        TextView tvLiveTip = (TextView) emptyView.findViewById(R.id.tv_live_tip);
        if (!hasCreateCoursePower()) {
            button.setVisibility(View.GONE);
            tvLiveTip.setText("暂无直播");
        } else {
            button.setVisibility(View.VISIBLE);
            tvLiveTip.setText(getString(R.string.no_course_tip));
            // The click reaches onClick's btn_create branch, and jumpToCreateCourseActivity checks
            // the permission again before navigating.
            emptyView.findViewById(R.id.btn_create).setOnClickListener(this);
        }
        statusLayout.setEmptyView(emptyView);
    }

    private void initEvent() {
        rcvCourse.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean isDown = false;
            int lastVisibleItemPosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                isDown = dy > 0;
                LinearLayoutManager layoutManager = (LinearLayoutManager) rcvCourse.getLayoutManager();
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Pull-to-refresh is enabled only while the first item is fully visible, so a
                // downward drag in mid-list scrolls instead of reloading; when no item is
                // completely visible the position is not 0 and refresh stays off.
                swipeRefreshLayout.setEnabled(firstVisibleItemPosition == 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Returns early when ClickManager rejects this id, so neither route is opened for that
        // click.
        if (!ClickManager.getInstance().isClickable(v.getId())) return;

        switch (v.getId()) {
            case R.id.ib_upload_btn://VOD upload
                ARouter.getInstance().build("/cloud_live/vod_res_manager").navigation();
                break;
            case R.id.btn_create:
                jumpToCreateCourseActivity();
                break;
        }
    }

    /**
     * schedule upload task
     */
    public void scheduleUpload() {
        // Pending uploads are offered only if there is a network, upload info exists, and at least
        // one item is unfinished.
        int status = NetworkUtils.getConnectivityStatus(this);
        // 0: no network
        if (status == 0) return;

        List<CourseUploadInfo> uploadInfoList = VODResServiceManager.getCourseUploadInfos();
        if (uploadInfoList == null || uploadInfoList.size() == 0)
            return;

        //no need show dialog if all finished before
        boolean needShowDialog = false;
        // With statuses [FINISHED, FINISHED] nothing is found and the method returns; with
        // [FINISHED, other] the loop stops at the second item and continues.
        for (CourseUploadInfo info : uploadInfoList) {
            if (info.getStatus() != CourseUploadInfo.STATUS_FINISHED) {
                needShowDialog = true;
                break;
            }
        }
        if (!needShowDialog) return;

        // auto upload in wifi state
        if (status == 1 && SettingManager.isOpenUploadAutoFunction()) {
            VODResServiceManager.uploadAll();
            return;
        }

        // Any other non-zero status, or status 1 with auto upload off, reaches the dialog; only
        // the tip text depends on whether status is 1.
        String tip = (status == 1) ? getString(R.string.upload_before_wifi) : getString(R.string.upload_before_mobile);
        // Cancel does nothing, so unfinished items are offered again on the next scheduleUpload
        // call.
        DialogFactory.showConfirmDialog(getFragmentManager(), getString(R.string.tip), tip
                , getString(R.string.upload_cancel), getString(R.string.upload_confirm)
                , new ConfirmDialogFragment.IConfirmDialogListener() {
            @Override
            public void onConfirm() {
                VODResServiceManager.uploadAll();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void showLoadingIndicator(boolean show) {
        // While the swipe spinner is active the dialog is neither shown nor dismissed, so a
        // pull-to-refresh has a single indicator; showCourses or showEmptyCourses then stops the
        // spinner.
        if (swipeRefreshLayout.isRefreshing()) return;

        if (!show && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setOnCancelListener(null);
            loadingDialog.dismiss();
            loadingDialog = null;
            return;
        }

        if (!show) return;

        // A dialog already on screen is left alone, so repeated taps do not stack dialogs or
        // listeners.
        if (loadingDialog != null && loadingDialog.isShowing()) return;

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        // Cancelling the dialog asks the presenter to cancel its pending request, and the listener
        // then removes itself.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                coursePresenter.cancel();
                loadingDialog.setOnCancelListener(null);
            }
        });

        loadingDialog.show();
    }

    public void showCourses(List<CourseBean> data) {
        // Stops the spinner before swapping content, so a load started by pull-to-refresh ends its
        // indicator here.
        if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
        statusLayout.showContent();
        adapter.setDataList(data);
    }

    public void showEmptyCourses() {
        if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
        statusLayout.showEmpty();
    }

    public void showLiveCourse(CourseBean course) {
        enterCourseData = course;
        startLiveActivity();
    }


    //开始直播
    private void startLiveActivity() {
        // Nothing is routed until a course has been approved.
        if (enterCourseData == null) return;

        showLoadingIndicator(false);
        String router;
        // modeType 5 goes to the rtc route before fullMode is checked; otherwise fullMode "0"
        // picks the live route, and any other value, including null, picks the remaining one.
        if (enterCourseData.modeType == 5) {//rtc
            router = "/cloud_live/live_rtc";
        } else if (TextUtils.equals("0", enterCourseData.getFullMode())) {
            router = "/cloud_live/live";
        } else {
            router = "/cloud_live/life";
        }
        // The course travels as a Serializable extra; a non-OK result for REQUEST_LIVE_CODE sets
        // checkVODUpload in onActivityResult.
        ARouter.getInstance().build(router).withSerializable("exter_course", enterCourseData).navigation(this, REQUEST_LIVE_CODE);
    }

    /**********************************
     * CoursePresenter callback method start*********************
     ***************/
    @Override
    public void onRefresh() {
        // A refresh reloads through the same callbacks as the first load.
        coursePresenter.loadCourses(this);
    }

    @Override
    public void onAllowedToLive(CourseBean course) {
        showLiveCourse(course);
    }

    @Override
    public void onNotAllowedToLive(int code, String msg) {
        // Closes the dialog opened by onItemClick before showing the presenter's message.
        showLoadingIndicator(false);
        DialogFactory.showAlertDialog(getFragmentManager(), getString(R.string.user_isLiving_title), msg, null);
    }

    @Override
    public void onLoadCoursesSuccess(List<CourseBean> courses) {
        showLoadingIndicator(false);
        showCourses(courses);
        // Polling is started only here, with 1000 * 60 = 60000 ms passed for both timing
        // arguments; onStop stops it.
        coursePresenter.startCourseStatusMonitoring(courses, 1000 * 60, 1000 * 60, this);
    }

    @Override
    public void onCourseStatusChange(List<CourseBean> courses) {
        // Only replaces the adapter's list; the status layout is not switched, so an empty list
        // here does not show the empty view.
        adapter.setDataList(courses);
    }

    @Override
    public void onNoCourseData() {
        showLoadingIndicator(false);
        showEmptyCourses();
    }

    /**********************************
     * CoursePresenter callback method end *********************
     ***************/

    private void showUploadAnimation(boolean show) {
        // The visibility checks make repeated calls cheap: the gif loads only on a
        // hidden-to-visible change, and the reverse change clears the drawable so no gif stays in
        // the view.
        if (show) {
            if (ibUploadBtn.getVisibility() != View.VISIBLE) {
                ibUploadBtn.setVisibility(View.VISIBLE);
                GlideApp.with(this).asGif().load(R.mipmap.upload_btn_pic).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(ibUploadBtn);
            }
        } else {
            if (ibUploadBtn.getVisibility() == View.VISIBLE) {
                ibUploadBtn.setVisibility(View.GONE);
                ibUploadBtn.setImageDrawable(null);
            }
        }
    }

    //add course's upload listener
    private void addCoursesUploadingListener() {
        // Only courses with upload info at the time of this call get the shared listener.
        List<CourseUploadInfo> infos = VODResServiceManager.getCourseUploadInfos();
        if (infos == null || infos.size() == 0) return;

        for (CourseUploadInfo info : infos) {
            VODResServiceManager.setOnCourseUploadStatusChangeListener(info.getCourseId(), onCourseUploadStatusChangeListener);
        }
    }

    //删除所有上传监听
    private void removeCoursesUploadingListener() {
        // Removes every course's upload listener in one call, matching the per-course registration
        // done on resume.
        VODResServiceManager.removeAllOnCourseUploadStateListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        addCoursesUploadingListener();
        // The banner is set from the current status on each resume, not only when a change event
        // arrives.
        onNetworkChange(NetworkUtils.getConnectivityStatus(this));
        if (!isInited) {
            coursePresenter.loadCourses(this);
            scheduleUpload();
        } else if (checkVODUpload) {
            scheduleUpload();
        }
        // Cleared on every resume, so a return from the live screen triggers the upload check
        // once.
        checkVODUpload = false;
        isInited = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        // Upload listeners are removed while paused, so uploadingSet is rebuilt from events only
        // after the next onResume registers them again.
        removeCoursesUploadingListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling and the upload gif both end while hidden; polling resumes only after another
        // successful course load, which onResume does not start once isInited is true.
        coursePresenter.stopCourseStatusMonitoring();
        showUploadAnimation(false);
    }

    @Override
    protected void onDestroy() {
        // The presenter is destroyed before the activity's own teardown runs.
        coursePresenter.destroy();
        MobclickAgent.onProfileSignOff();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A back press during pull-to-refresh cancels the load and stops the spinner instead of
        // leaving the screen.
        if (swipeRefreshLayout.isRefreshing()) {
            coursePresenter.cancel();
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Two presses within 2000 ms exit: a press at t=10000 shows the toast and is stored, a
        // press at 11500 (gap 1500) exits, and one at 12500 (gap 2500) shows the toast again.
        if (System.currentTimeMillis() - preClickTime > 2000) {
            Toast.makeText(this, getString(R.string.click_again_exit), Toast.LENGTH_SHORT).show();
            preClickTime = System.currentTimeMillis();
            return;
        }
        appExit();
    }

    @Override
    public void onNetworkChange(int state) {
        // 0: no network
        if (state != 0) {
            // The banner appears only for state 0, and the visibility checks skip redundant
            // setVisibility calls.
            if (badNetStatusLayout.getVisibility() == View.VISIBLE) {
                badNetStatusLayout.setVisibility(View.GONE);
            }
        } else {
            if (badNetStatusLayout.getVisibility() != View.VISIBLE) {
                badNetStatusLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so a checkVODUpload set here is read in the
        // following onResume. Only a successful create reloads the list. The settings' result 1
        // (logout) arrives when the next login brings this single-task screen back, which is then
        // rebuilt for that user.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ADD_CODE) {
                coursePresenter.loadCourses(this);
            }
        } else if (requestCode == REQUEST_LIVE_CODE) {
            checkVODUpload = true;
        } else if (requestCode == REQUEST_SETTING_CODE && resultCode == 1) {
            recreate();
        }
    }

    @Override
    public void onItemClick(CourseBean course) {
        // The dialog opened here is closed by startLiveActivity or onNotAllowedToLive, and
        // cancelling it cancels the presenter request.
        showLoadingIndicator(true);
        coursePresenter.checkAllowedToLive(course, this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_new:
                jumpToCreateCourseActivity();
                break;
            case R.id.menu_setting:
                ARouter.getInstance().build("/cloud_live/setting").navigation(this, REQUEST_SETTING_CODE);
                break;
        }
        // Returns true for every item, including unmatched ids, which marks the click as handled.
        return true;
    }

    private void jumpToCreateCourseActivity(){
        // Users without the permission get a toast instead of the create screen, whichever button
        // led here.
        if (hasCreateCoursePower()) {
            ARouter.getInstance().build("/cloud_live/create_course").navigation(this, REQUEST_ADD_CODE);
        } else {
            ToastUtils.show(this, "您没有创建课程的权限");
        }
    }

    private boolean hasCreateCoursePower() {
        return UserManager.getInstance().hasCreateCoursePower();
    }
}
