/*
 * Login screen. It checks that the user id and password are non-empty, shows a cancellable loading
 * dialog, and hands the credentials to UserManager with itself as the ILogin.LoginCallback. The
 * result comes back through onLoginFail, which hides the dialog and shows the message, or through
 * onLoginSuccess, which hides it, sets up server logging and analytics, routes onward and
 * finishes. Cancelling the dialog or destroying the screen cancels the pending login. Toasts are
 * placed at the user-id field's screen height, which is captured when the window gains focus.
 */
package com.zalrerex.cloudliveapp.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.dialog.DialogFactory;
import com.zalrerex.cloudliveapp.view.dialog.LoadingDialog;
import com.zalrerex.cloudlivepublish.interfaces.ILogin;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;
import com.zalrerex.cloudlivepublish.presenter.UserManager;
import com.zalrerex.common.utils.AppInfoUtils;
import com.zalrerex.common.utils.ClickManager;
import com.zalrerex.common.utils.KeyBoardUtils;
import com.zalrerex.liblog.ZalreRexLogger;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录页面
 */

public class LoginActivity extends StatusBarActivity implements ILogin.LoginCallback {

    Button btnLogin;
    EditText etUserID;
    EditText etUserPassword;
    TextView tvVersion;
    private long preClickTime; //记录第一次点击时间
    private LoadingDialog loadingDialog;
    /**
     * Static, so it outlives this activity instance: init() pre-fills the id last typed the next
     * time this screen opens in the same process.
     */
    public static String loginId =""; //用户id
    //文档路径
    private String importDocPath;
    /**
     * Filled with {x, y} by onWindowFocusChanged; [1] is the toast y offset, and it is 0 until
     * focus is first gained.
     */
    int[] etUserIdPosition=new int[2];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must follow setContentView and come before init(), which reads tvVersion and etUserID.
        ButterKnife.bind(this);
        init();
        ZalreRexLogger.setConsoleEnable(true);
        ZalreRexLogger.setDiskLogEnable(true);

        ZalreRexLogger.v(1,"1");
        ZalreRexLogger.d(1,"2");
        ZalreRexLogger.i(1,"3");
        ZalreRexLogger.w(1,"4");
        ZalreRexLogger.e(1,"5");

        new Thread(new Runnable() {
            @Override
            public void run() {
                ZalreRexLogger.w("你");
                ZalreRexLogger.v("好");
                ZalreRexLogger.i("吗");
            }
        }).start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	etUserID.getLocationOnScreen(etUserIdPosition);
    }
    private void init() {
        // A missing extra gives null, which TextUtils.isEmpty treats as empty, so onLoginSuccess
        // then opens the course list.
        importDocPath = getIntent().getStringExtra("DOC_PATH");
        String versionName = AppInfoUtils.getVerName(this);
        if (!TextUtils.isEmpty(versionName)) {
            String text = (String) tvVersion.getText();
            // The label holds the literal 1.00.01 as a placeholder: "V1.00.01" with versionName
            // "2.3.0" becomes "V2.3.0".
            text = text.replace("1.00.01",versionName);
            tvVersion.setText(text);

        }
        if (!TextUtils.isEmpty(loginId)){
        	etUserID.setText(loginId);
        }
    }

    /**
     * Showing while already shown, or hiding while already hidden, does nothing. Only a user
     * cancel of the dialog, or the screen's destroy, aborts the login request.
     */
    public void showloadingIndicater(boolean isShow) {
        if (!isShow && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setOnCancelListener(null);
            loadingDialog.dismiss();
            loadingDialog = null;
            return;
        }
        if (!isShow) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }

        // An instance that is non-null but not showing is reused; a user cancel leaves the field
        // set, so this happens after a cancel.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        // Set again on every show because onCancel removes the listener after cancelling the
        // request.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UserManager.getInstance().cancelLogin();
                loadingDialog.setOnCancelListener(null);
            }
        });
        loadingDialog.show();
    }
    
    public void userIdIsNull(){
    	Toast toast=Toast.makeText(this, getString(R.string.loginInfo_cannot_empty), Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.TOP, 0, etUserIdPosition[1]);
    	toast.show();
    }
    
    public void passwordIsNull(){
    	Toast toast=Toast.makeText(this, getString(R.string.loginInfo_cannot_empty), Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.TOP, 0, etUserIdPosition[1]);
    	toast.show();
    }
    
    public void showContactDialog(){
    	String title=getString(R.string.contact_us);
    	StringBuilder builder=new StringBuilder(getString(R.string.contact_phone))
    			.append("\n").append(getString(R.string.contact_qq))
    			.append("\n").append(getString(R.string.contact_emial));
    	DialogFactory.showAlertDialog(getFragmentManager(),title,builder.toString(),null);
    }

    void onClick(View view) {
        if(!ClickManager.getInstance().isClickable(R.id.btn_login)){
            return;
        }

        switch (view.getId()) {
            case R.id.btn_login:
                //收起键盘
            	hiddenKeyboard();
                // Stored in the static before validation, so a blank entry also clears the
                // pre-fill.
                loginId = etUserID.getText().toString().trim();
                String loginPwd = etUserPassword.getText().toString().trim();
                //校验数据有效性
                if(TextUtils.isEmpty(loginId)){
                	userIdIsNull();
                    return;
                }

                if(TextUtils.isEmpty(loginPwd)){
                	passwordIsNull();
                    return;
                }
                // Shown before login() so a user cancel can reach cancelLogin while the request
                // runs; both callbacks hide it again.
                showloadingIndicater(true);
                UserManager.getInstance().login(this, loginId, loginPwd, this);
                break;
            case R.id.tv_contact_us:
            	hiddenKeyboard();
            	showContactDialog();
            	break;
        }
    }

	private void hiddenKeyboard() {
    	etUserID.clearFocus();
        etUserPassword.clearFocus();
        KeyBoardUtils.closeKeybord(etUserPassword, this);
	}

    @Override
    protected void onDestroy() {
        // A login still pending is cancelled with its dialog, so neither outlives the screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Called explicitly because the hide path below removes the cancel listener before
            // dismissing, so dismissing alone would not cancel the request.
            UserManager.getInstance().cancelLogin();
            showloadingIndicater(false);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        // A press at 10,000 ms shows the toast and records the time. A press at 11,500 ms (gap
        // 1,500) calls appExit, while one at 12,500 ms (gap 2,500) shows the toast again.
        // preClickTime starts at 0, so the first press always shows the toast.
        if (current - preClickTime > 2 * 1000) {
            Toast.makeText(this, getString(R.string.click_again_exit), Toast.LENGTH_SHORT).show();
            preClickTime = System.currentTimeMillis();
        } else {
            appExit();
        }
    }


    @Override
    public void onLoginFail(int errcode, String message) {
        showloadingIndicater(false);
        Toast toast=Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, etUserIdPosition[1]);
    	toast.show();
    }

    @Override
    public void onLoginSuccess(UserBean userBean) {
        showloadingIndicater(false);
        // The access token comes from the callback's bean, but the analytics id comes from
        // UserManager, which may return null; only that lookup is guarded.
        UserBean user = UserManager.getInstance().getUserInfo();

        //log 服务器地址初始化
        ZalreRexLogger.initServerLog(userBean.accessToken);
        ZalreRexLogger.i("登录成功");

        if(user!=null){
            //友盟统计
            MobclickAgent.onProfileSignIn(user.xid);
        }

        //跳转到课程列表页面，或打开外部文档时的导入页面
        if (TextUtils.isEmpty(importDocPath)) {
            ARouter.getInstance().build("/cloud_live/my_course").navigation();
        } else {
            ARouter.getInstance().build("/cloud_live/import_doc").withString("DOC_PATH", importDocPath).navigation();
        }

        // Removes the login screen from the back stack once the next page is launched.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end are keyed by the same simple class name, so each onResume pairs with the
        // following onPause.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
}
