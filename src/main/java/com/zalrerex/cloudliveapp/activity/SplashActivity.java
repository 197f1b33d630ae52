/*
 * Runs the startup screen, which checks permissions and app updates and then routes the user
 * onward. A normal launch goes doInit, then init for the storage, camera and audio permissions,
 * then checkUpdateVersion. The update listener callbacks then either continue to gotoActivity or
 * offer a download, whose progress, success and failure come back through the OnDownloadListener
 * methods. A VIEW intent skips permissions and the update check and goes straight to gotoActivity.
 * gotoActivity waits for a countdown, then navigates by ARouter path to the login, main or
 * document-import screen and finishes this one.
 */
package com.zalrerex.cloudliveapp.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.dialog.AlertDialogFragment;
import com.zalrerex.cloudliveapp.view.dialog.ConfirmDialogFragment;
import com.zalrerex.cloudliveapp.view.dialog.DialogFactory;
import com.zalrerex.cloudliveapp.view.dialog.ProgressDialogFragment;
import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;
import com.zalrerex.cloudlivepublish.presenter.UserManager;
import com.zalrerex.common.permission.PermissionCallback;
import com.zalrerex.common.permission.PermissionsManager;
import com.zalrerex.common.utils.ActivityUtils;
import com.zalrerex.common.utils.LogUtils;
import com.zalrerex.common.utils.RxUtils;
import com.zalrerex.update.download.DownloadIntentSerivce;
import com.zalrerex.update.download.DownloadResultReceviver;
import com.zalrerex.update.download.OnDownloadListener;
import com.zalrerex.update.update.OnUpdateCheckListener;
import com.zalrerex.update.update.UpdateChecker;
import com.zalrerex.update.update.UpdateConfig;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Action;

/**
 * 闪屏页(启动页）
 *
 */
public class SplashActivity extends BaseActivity implements OnUpdateCheckListener, OnDownloadListener {
    /**
     * These three ARouter paths are the only destinations gotoActivity can pick.
     */
    final static String MAIN_PATH = "/cloud_live/my_course";
    final static String LOGIN_PATH = "/cloud_live/login";
    final static String IMPORT_DOC_PATH = "/cloud_live/import_doc";

    /**
     * Created on first use by showDownloadDialog and reused afterwards. It stays null if no
     * download is started.
     */
    private ProgressDialogFragment progressDialog;
    private UpdateChecker updateChecker;
    /**
     * Set only by a VIEW intent with a file URI, together with importDocPath. When set,
     * gotoActivity uses the import path and passes the file path along.
     */
    private boolean isImportDoc = false;
    private String importDocPath;

    /**
     * Shared by both request paths in init. A grant continues to the update check, and a refusal
     * shows the rationale and closes the screen once it is confirmed.
     */
    private final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            checkUpdateVersion();
        }

        @Override
        public void permissionRefused() {
            String message = getString(R.string.permission_rationale);
            DialogFactory.showAlertDialog(getFragmentManager(), "", message, new AlertDialogFragment.IAlertDialogListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch that only brought the existing task to the front closes this instance at once,
        // so the startup flow does not run again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_launch);

        doInit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets doInit read the new action and data, not the ones from
        // the first launch.
        setIntent(intent);

        doInit();
    }

    private void doInit() {
        Intent intent = getIntent();

        // Opening a file goes straight to routing, without the permission prompt or the update
        // check.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            // Only the file scheme counts as an import. Any other VIEW URI is routed like a normal
            // launch.
            if (TextUtils.equals(uri.getScheme(), "file")) {
                isImportDoc = true;
                importDocPath = uri.getPath();
            }

            gotoActivity();
        } else {
            init();
        }
    }

    private void init() {
        final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        //判断是否拥有权限
        if (!PermissionsManager.hasPermissions(this, permissions)) {//如果用户拒绝过存储权限，请提醒用户手动开启
            // If the user refused before, the rationale dialog is shown first and the request is
            // made only after confirming it.
            if (PermissionsManager.shouldShowRequestPermissionRationale(this, permissions)) {
                LogUtils.i("Displaying camera_default and audio、write_external permission rationale to provide additional context.");
                DialogFactory.showAlertDialog(getFragmentManager(), "", getString(R.string.permission_rationale), new AlertDialogFragment.IAlertDialogListener() {
                    @Override
                    public void onConfirm() {
                        PermissionsManager.requestPermissions(SplashActivity.this, permissions, permissionCallback);
                    }
                });
            } else {//申请权限，并设置回调
                PermissionsManager.requestPermissions(this, permissions, permissionCallback);
            }
        } else {
            // With all four permissions already held, the flow moves straight on to the update
            // check.
            checkUpdateVersion();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void checkUpdateVersion() {
        UpdateConfig updateConfig = new UpdateConfig();
        // The version endpoint is the API base URL with "app/version" appended.
        updateConfig.appUpdateUrl = ApiService.getBaseUrl() + "app/version";
        // The checker gets the application context and this activity as its listener, so
        // onCheckStart, onCheckFinish and onCheckFailed land here.
        updateChecker = new UpdateChecker(getApplicationContext());
        updateChecker.setUpdateConfig(updateConfig).setOnUpdateListener(this).checkUpdate();
    }

    public void gotoActivity() {
        // Routing runs only when the countdown built from 2 completes. The observable is
        // subscribed with no error handler.
        RxUtils.countDownObservable(2L).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                String path;

                // A logged-in user goes to the import or main path and is reported to analytics by
                // xid when user info is present. Everyone else goes to login, even when opening a
                // file.
                if (UserManager.getInstance().isLogin(SplashActivity.this)) {
                    UserBean userBean = UserManager.getInstance().getUserInfo();
                    if (userBean != null) {
                        MobclickAgent.onProfileSignIn(userBean.xid);
                    }
                    path = isImportDoc ? IMPORT_DOC_PATH : MAIN_PATH;
                } else {
                    path = LOGIN_PATH;
                }

                Postcard postcard = ARouter.getInstance().build(path);
                // DOC_PATH is attached whenever a file was opened. Only the import screen is
                // reached with it for a logged-in user.
                if (isImportDoc) {
                    postcard.withString("DOC_PATH", importDocPath);
                }

                postcard.navigation();
                // The splash finishes after navigation so that back does not return to it.
                finish();
            }

        }).subscribe();
    }

    /**
     * 更新提示
     */
    private void updateNotice(final String apkUrl) {
        // "Later" continues to normal routing. "Now" shows the progress dialog and starts the
        // download, with this activity receiving the download callbacks.
        DialogFactory.showConfirmDialog(
                getFragmentManager(),
                getString(R.string.tip), getString(R.string.new_version_tip),
                getString(R.string.update_later), getString(R.string.update_now),
                new ConfirmDialogFragment.IConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        showDownloadDialog();
                        //开启下载
                        String saveFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                        // The APK is saved in the public Downloads directory. The Handler is
                        // created on the calling thread, where the receiver posts its results.
                        DownloadIntentSerivce.start(SplashActivity.this, apkUrl, saveFolder, new DownloadResultReceviver(new Handler(), SplashActivity.this));
                    }

                    @Override
                    public void onCancel() {
                        gotoActivity();
                    }
                });
    }

    /**
     * 显示进度条
     */
    private void showDownloadDialog() {
        // A single dialog instance is reused across calls. Its maximum of 100 sets the scale that
        // onDownloadProgress values are shown against.
        if (progressDialog == null)
            progressDialog = ProgressDialogFragment.newInstance("正在下载...");
        progressDialog.setMax(100).show(getFragmentManager(), "progress");
    }

    /**
     * 启动页升级检查回调
     *
     * @param apkUrl
     */
    @Override
    public void onCheckFinish(String apkUrl) {
        //如果给出了apkUrl则提示更新
        if (TextUtils.isEmpty(apkUrl)) {
            // An empty or null URL means no update is needed, so routing continues.
            gotoActivity();
        } else {
            updateNotice(apkUrl);
        }
    }

    /**
     * 启动页升级检查失败回调
     *
     * @param error
     */
    @Override
    public void onCheckFailed(String error) {
        // A failed check does not block startup. It hides any progress dialog and routes as usual.
        stopLoading();
        gotoActivity();
    }

    /**
     * 启动页下载进度回调
     *
     * @param progress
     */
    @Override
    public void onDownloadProgress(int progress) {
        // This relies on showDownloadDialog having created the dialog, which updateNotice does
        // before starting the download.
        progressDialog.setProgress(progress);
    }

    /**
     * 启动页下载成功回调
     *
     * @param result
     */
    @Override
    public void onDownloadSuccessful(String result) {
        stopLoading();
        //安装app
        ActivityUtils.installApp(this, result);
        // The splash finishes without routing, leaving the installer on screen.
        finish();
    }

    /**
     * 启动页下载失败回调
     *
     * @param error
     */
    @Override
    public void onDownloadFailed(String error) {
        stopLoading();
        // A failed download closes the app's startup screen instead of falling back to routing.
        finish();
    }

    private void stopLoading() {
        // Dismissing only a visible dialog makes repeated calls harmless. Allowing state loss
        // avoids an exception if the activity state was already saved.
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismissAllowingStateLoss();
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
    }

    @Override
    public void onCheckStart() {

    }
}
