/*
 * Lists the signed-in user's courses and lets the user either open one for a live session or
 * import the document passed in the launch intent under "DOC_PATH". Course loading, the
 * live-permission check and the import all go through presenters, and this activity gets their
 * results through the three callback interfaces it implements. A tapped course is passed to the
 * permission check, and an allowed course opens LiveActivity with the same document path. An
 * import shows a progress popup over the title bar: success clears the path and moves to
 * MyCourseActivity, failure only closes the popup, and Back while the popup is showing cancels the
 * import.
 */
package com.zalrerex.cloudliveapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.ImportDocPopupWindow;
import com.zalrerex.cloudliveapp.view.adapter.AdvBaseAdapter;
import com.zalrerex.cloudliveapp.view.dialog.DialogFactory;
import com.zalrerex.cloudlivepublish.interfaces.ICourse;
import com.zalrerex.cloudlivepublish.interfaces.IImportDoc;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.cloudlivepublish.presenter.CoursePresenterImpl;
import com.zalrerex.cloudlivepublish.presenter.ImportDocPresenterImpl;
import com.zalrerex.cloudlivepublish.presenter.UserManager;
import com.zalrerex.common.utils.ClickManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ImportDocActivity extends StatusBarActivity implements IImportDoc.ImportDocCallback,ICourse.LoadCoursesCallback,ICourse.CheckAllowToLiveCallback {

    /**
     * Left package-private so ImportDocActivity_ViewBinding can assign these views when
     * ButterKnife.bind runs in onCreate.
     */
    ListView lvCourseList;
    RelativeLayout rlTitleBar;
    /**
     * Holds only the courses kept by onLoadCoursesSuccess; the same list is cleared and refilled
     * on every load.
     */
    private ArrayList<CourseBean> courseList = null;
    private CoursesAdapter adapter;
    /**
     * Document chosen for import; can be null when the intent has no extra, and becomes empty
     * after a successful import.
     */
    private String docPath;
    private ICourse.CoursePresenter coursePresenter;
    private IImportDoc.ImportPresenter importPresenter;

    private ImportDocPopupWindow importDocPopupWindow;
    /**
     * PERMISSION_ALL is declared static and not final.
     */
    private static int PERMISSION_ALL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_doc);
        // Binding must come after setContentView and before initView, which uses lvCourseList and
        // rlTitleBar.
        ButterKnife.bind(this);
        init();
        initView();
    }

    private void init() {
        courseList = new ArrayList<>();
        // The key "DOC_PATH" is also used by showLiveCourse, so the same document goes on to
        // LiveActivity.
        this.docPath = getIntent().getStringExtra("DOC_PATH");
        coursePresenter = new CoursePresenterImpl();
        importPresenter=new ImportDocPresenterImpl();
        // Analytics sign-in is only recorded when user info is already present, using its xid.
        if (UserManager.getInstance().getUserInfo() != null) {
            MobclickAgent.onProfileSignIn(UserManager.getInstance().getUserInfo().xid);
        }

        // A single popup is created and reused: onClick shows it, the import callbacks update and
        // dismiss it, and onBackPressed checks it.
        importDocPopupWindow=new ImportDocPopupWindow(this);
    }

    private void initView(){
        // The adapter starts with an empty list, and loadCourses replaces its data when the
        // courses arrive.
        adapter = new CoursesAdapter(this, new ArrayList<CourseBean>(0), R.layout.item_recent_course);
        lvCourseList.setAdapter(adapter);
        //获取课程列表数据
        coursePresenter.loadCourses(this);
    }

    /**
     * Called for iv_back and rl_importTo_account through the debounced listeners set up in
     * ImportDocActivity_ViewBinding.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case  R.id.rl_importTo_account:
                // TextUtils.isEmpty treats null and "" alike, so the import row does nothing when
                // no path was passed in.
                if(!TextUtils.isEmpty(docPath)){
                    // showAsDropDown puts the popup's top edge at the anchor's bottom edge. A y
                    // offset of minus the anchor height moves it back up, so with a 120 px title
                    // bar the popup starts at the bar's top and covers it.
                    importDocPopupWindow.showAsDropDown(rlTitleBar,0,-rlTitleBar.getHeight());
                    // The popup is shown before the import starts, so onImportProgress always has
                    // a visible popup to update.
                    importPresenter.importDoc(docPath,this);
                }
                break;
        }
    }

    @Override
    public void onLoadCoursesSuccess(List<CourseBean> courses) {
        // Clearing first stops a repeated load from adding the same courses twice.
        courseList.clear();
        for (CourseBean courseBean : courses) {
            //只保留状态为2的课程
            if (courseBean.status == 2) {
                courseList.add(courseBean);
            }
        }
        adapter.replaceData(courseList);
    }

    @Override
    public void onNoCourseData() {

    }

    @Override
    public void onAllowedToLive(CourseBean bean) {
        showLiveCourse(bean);
    }

    @Override
    public void onNotAllowedToLive(int code, String msg) {
        // Only the message is shown; the error code is not used.
        DialogFactory.showAlertDialog(getFragmentManager(), getString(R.string.user_isLiving_title), msg, null);
    }

    /**
     * An inner class, so its click handler can reach coursePresenter and pass this activity as the
     * callback.
     */
    class CoursesAdapter extends AdvBaseAdapter<CourseBean> {

        public CoursesAdapter(Context context, List<CourseBean> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        protected void setViewData(ViewHolder viewHolder, final CourseBean courseData, int position) {
            RelativeLayout rlCourseLayout = viewHolder.getView(R.id.rl_course_layout);
            TextView tvCourseName = viewHolder.getView(R.id.tv_course_name);
            TextView tvCourse_time = viewHolder.getView(R.id.tv_course_time);
            tvCourseName.setText(courseData.courseName);
            // Shows the start and end times joined by a fixed separator.
            tvCourse_time.setText(new StringBuilder(courseData.startTime).append(" 至 ").append(courseData.endTime).toString());
            rlCourseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //按钮防击穿
                    if (!ClickManager.getInstance().isClickable(v.getId())) return;
                    // The result comes back through onAllowedToLive or onNotAllowedToLive.
                    coursePresenter.checkAllowedToLive(courseData, ImportDocActivity.this);
                }
            });
        }
    }

    /**
     * 跳转到直播页面
     */
    public void showLiveCourse(CourseBean courseBean) {
        Intent intent = new Intent(this, LiveActivity.class);
        // The course travels under the key "exter_course". Calling finish afterwards removes this
        // screen from the back stack.
        intent.putExtra("exter_course", courseBean);
        intent.putExtra("DOC_PATH", docPath);
        startActivity(intent);
        finish();
    }

    @Override
    public void onImportSuccess() {
        // Emptying the path makes any later tap on the import row do nothing.
        this.docPath="";
        Toast.makeText(this,getString(R.string.import_local_file_success),Toast.LENGTH_SHORT).show();
        importDocPopupWindow.dismiss();

        Intent intent=new Intent(this,MyCourseActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause are paired by the class's simple name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onImportFail() {
        Toast.makeText(this,getString(R.string.import_fail),Toast.LENGTH_SHORT).show();
        // docPath is kept on failure, so tapping the import row again retries the same document.
        importDocPopupWindow.dismiss();//导入失败，关闭弹窗
    }

    @Override
    public void onImportProgress(float progress) {
        importDocPopupWindow.updateProgress(progress);
    }

    @Override
    public void onBackPressed() {
        // While an import is showing, Back cancels it and stays on this screen; only the next Back
        // press leaves.
        if(importDocPopupWindow.isShowing()){
            importPresenter.cancelImport();//取消导入
            importDocPopupWindow.dismiss();
        }else{
            super.onBackPressed();
        }

    }
}
