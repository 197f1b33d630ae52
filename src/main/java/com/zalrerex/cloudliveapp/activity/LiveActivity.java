/*
 * Runs the live broadcast screen for one course: a whiteboard fragment on top, and below it a
 * three-tab pager with chat at position 0, questions at 1 and documents at 2, plus a camera
 * preview handed to a live presenter that does the streaming. Start and stop go through toolbar
 * menu items, and the presenter answers through the live and stream listener callbacks, which flip
 * the menus, the flags and the status tips. mIsStart is set as soon as a start is requested and
 * mIsLiving only after success; resetStopState clears both together. EventBus events from the
 * fragments drive document loading, unread badges, the operation bar and the online user popup.
 * onCreate must bind views and inject the course before init, initView, initEvent and
 * importSharedDoc run, because each of those reads views, the course or objects made by the step
 * before it.
 */
package com.zalrerex.cloudliveapp.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.utils.UnreadMsgUtils;
import com.flyco.tablayout.widget.MsgView;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.configs.Config;
import com.zalrerex.cloudliveapp.event.CameraPreviewVisibleChangeEvent;
import com.zalrerex.cloudliveapp.event.GetDocumentEvent;
import com.zalrerex.cloudliveapp.event.GetPictureListEvent;
import com.zalrerex.cloudliveapp.event.LoadDocmentEvent;
import com.zalrerex.cloudliveapp.event.NotifyChatEvent;
import com.zalrerex.cloudliveapp.event.NotifyLoadDocumentEvent;
import com.zalrerex.cloudliveapp.event.NotifyQANumEvent;
import com.zalrerex.cloudliveapp.event.NotifyShowTabEvent;
import com.zalrerex.cloudliveapp.event.OnlineUserEvent;
import com.zalrerex.cloudliveapp.event.SelectDocmentEvent;
import com.zalrerex.cloudliveapp.fragment.AskFragment;
import com.zalrerex.cloudliveapp.fragment.ChatFragment;
import com.zalrerex.cloudliveapp.fragment.DocFragment;
import com.zalrerex.cloudliveapp.fragment.WhiteBoardFragment;
import com.zalrerex.cloudliveapp.view.CenterTitleToolbar;
import com.zalrerex.cloudliveapp.view.CustomPopupWindow;
import com.zalrerex.cloudliveapp.view.DrawControllPanel;
import com.zalrerex.cloudliveapp.view.OnlineUserView;
import com.zalrerex.cloudliveapp.view.adapter.BottomFragmentAdapter;
import com.zalrerex.cloudliveapp.view.dialog.AlertDialogFragment;
import com.zalrerex.cloudliveapp.view.dialog.ConfirmDialogFragment;
import com.zalrerex.cloudliveapp.view.dialog.DialogFactory;
import com.zalrerex.cloudlivepublish.interfaces.IImportDoc;
import com.zalrerex.cloudlivepublish.interfaces.ILive;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;
import com.zalrerex.cloudlivepublish.presenter.ImportDocPresenterImpl;
import com.zalrerex.cloudlivepublish.presenter.LivePresenterImpl;
import com.zalrerex.cloudlivepublish.presenter.SettingManager;
import com.zalrerex.cloudlivepublish.presenter.UserManager;
import com.zalrerex.cloudlivepublish.vod.VODResServiceManager;
import com.zalrerex.common.utils.ClickManager;
import com.zalrerex.common.utils.CommonUtils;
import com.zalrerex.common.utils.DensityUtils;
import com.zalrerex.common.utils.KeyBoardUtils;
import com.zalrerex.common.utils.NetworkUtils;
import com.zalrerex.common.utils.SPUtils;
import com.zalrerex.common.utils.SoftKeyboardStateWatcher;
import com.zalrerex.livepublish.event.PublishStreamListener;
import com.zalrerex.livepublish.view.AspectTextureView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播页面
 */
public class LiveActivity extends StatusBarActivity implements ILive.LiveListener, PublishStreamListener, ScaleGestureDetector.OnScaleGestureListener, Toolbar.OnMenuItemClickListener {
    private static String TAG = "LiveActivity";

    /**
     * Intent extra key for the course; the generated injector reads the same constant into
     * liveCourse, so both sides must keep using it.
     */
    public static final String EXTER_COURSE = "exter_course";

    /**
     * Filled by router injection in onCreate; if it is still null after that, the activity shows a
     * toast and finishes before any view setup runs.
     */
    @Autowired(name = EXTER_COURSE)
    CourseBean liveCourse;

    @BindView(R.id.top_layout)
    FrameLayout topLayout;
    @BindView(R.id.bpt_barLayout)
    FrameLayout barLayout;
    @BindView(R.id.tb_title)
    CenterTitleToolbar toolbar;
    @BindView(R.id.whiteboard_layout)
    FrameLayout whiteBoardLayout;
    @BindView(R.id.tv_startOrStopLive_tip)
    TextView tvStartOrStopLiveTip;
    @BindView(R.id.iv_voice_toast)
    ImageView ivVoiceToast;
    @BindView(R.id.input_bar)
    ViewGroup inputBar;
    @BindView(R.id.edt_input)
    EditText edtInput;
    @BindView(R.id.btn_input)
    ImageButton btnInput;
    @BindView(R.id.iv_exchange)
    ImageView ivExchange;
    @BindView(R.id.tv_bad_net_status)
    LinearLayout badNetStatusLayout;
    @BindView(R.id.btv_pager)
    ViewPager btViewPager;
    @BindView(R.id.stl_tabs_layout)
    SlidingTabLayout tabLayout;
    @BindView(R.id.root_layout)
    LinearLayout rootLayout;
    @BindView(R.id.iv_swap_camera)
    ImageView ivSwapCamera;
    @BindView(R.id.iv_toggle_camera)
    ImageView ivToggleCamera;
    @BindView(R.id.iv_voice_mode)
    ImageView ivVoiceMode;
    @BindView(R.id.iv_toggle_voice)
    ImageView ivToggleVoice;
    @BindView(R.id.video_layout)
    FrameLayout videoLayout;
    @BindView(R.id.ll_operation_tip)
    LinearLayout llOperationTip;
    @BindView(R.id.ll_push_stream_fail_tip)
    LinearLayout llPushStreamFailTip;

    private WhiteBoardFragment whiteBoardFragment;
    private ILive.LivePresenter mLiveInPresenterImpl;
    private boolean mIsLiving = false;//开播成功
    private boolean mIsStart = false;//开播过程包含开播过程和直播中
    private DrawControllPanel drawControllPanel;
    /**
     * Guards onWindowFocusChanged so that the delayed guide check is posted only on the first
     * focus gain of this instance.
     */
    private boolean isInited = false;
    private boolean isEnd = false;

    private ChatFragment chatFragment;//聊天fragment
    private AskFragment askFragment;//提问划答
    private DocFragment docFragment;//文档

    private AlertDialogFragment alertDialogFragment;
    private BottomFragmentAdapter bottomFragmentAdapter;
    /**
     * Keyed by tab position 0 to 2, matching tabTitleArray; onPageSelected, sendMessage,
     * keyboardHiddenHandler and the badge handlers all test these same positions.
     */
    private SparseArray<Fragment> bottomFragmentArray;
    private SparseArray<String> tabTitleArray;

    private AspectTextureView cameraPreview;//本地视频图
    private RelativeLayout cameraPreviewLayout;//视频布局
    /**
     * Counts new questions that arrived while the questions tab was not shown; it is reset to 0
     * when tab 1 is selected or when an event arrives while tab 1 is current.
     */
    private int newQaNum;
    private OnlineUserView onlineUserView;

    /**
     * Posted 5 s after a start or after the bar is shown; it hides the bar only while mIsStart
     * holds, so once a stop has reset the flags, a pending run leaves the bar visible.
     */
    Runnable hideOperateBarLayoutRunable = new Runnable() {
        @Override
        public void run() {
            if (mIsStart) {
                barLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    private ScaleGestureDetector mScaleGestureDetector;
    private String docPath;
    private IImportDoc.ImportPresenter importDocPresenter;
    /**
     * Presenter zoom captured at each pinch start; onScale adds the gesture's scale delta to this
     * base.
     */
    private float beginZoomPercent = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_live);
        ButterKnife.bind(this);
        // Injection must come before the null check below, because this is what fills liveCourse
        // from the intent extra.
        ARouter.getInstance().inject(this);

        if (liveCourse == null) {
            Toast.makeText(this, getResources().getString(R.string.not_course_live), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Order matters: init creates the scale detector used by the preview touch listener and
        // reads docPath; initView creates the fragments and the presenter that initEvent and
        // importSharedDoc use.
        init();
        initView();
        initEvent();
        importSharedDoc();
    }

    private void init() {
        //创建手势缩放监听器
        mScaleGestureDetector = new ScaleGestureDetector(this, this);
        // Set only when the launch carries a shared document; an empty or absent value skips the
        // import and the jump to the course list in finish.
        docPath = getIntent().getStringExtra("DOC_PATH");
    }

    /**
     * Imports the document shared from another app into the library; the documents tab then loads
     * it onto the board.
     */
    private void importSharedDoc() {
        if (TextUtils.isEmpty(docPath)) return;
        // Kept in a field so that onDestroy can cancel an import that is still running.
        importDocPresenter = new ImportDocPresenterImpl();
        importDocPresenter.importDoc(docPath, new IImportDoc.ImportDocCallback() {
            @Override
            public void onImportSuccess() {
                EventBus.getDefault().post(new NotifyLoadDocumentEvent());
            }

            @Override
            public void onImportFail() {
                // Failure clears the board's loading text before the toast, since no document load
                // follows.
                whiteBoardFragment.hideLoadDocTips();
                Toast.makeText(LiveActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onImportProgress(float progress) {
                // Progress is cut to an int for the format string, so 42.7 shows as 42.
                whiteBoardFragment.setLoadMsg(getString(R.string.importing_doc, (int) progress));
            }
        });
    }

    private void initView() {
        // The input bar starts hidden; on the chat tab only the input button shows until the
        // preview is exchanged or the camera is closed.
        inputBar.setVisibility(View.GONE);
        toolbar.setTitle(liveCourse.courseName);

        toolbar.inflateMenu(R.menu.live_menu);
        toolbar.inflateLeftMenu(R.menu.live_left_menu);

        //根据预设设置画笔菜单是否可见
        toolbar.getMenu().findItem(R.id.menu_draw_setting).setVisible(SettingManager.isOpenDrawFunction());

        whiteBoardFragment = WhiteBoardFragment.newInstance();

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.white_board_layout, whiteBoardFragment);
        fragmentTransaction.commit();

        bottomFragmentArray = new SparseArray<>();
        chatFragment = ChatFragment.newInstance();
        askFragment = AskFragment.newInstance();
        docFragment = DocFragment.newInstance();

        // Positions 0, 1 and 2 are the values that the page listener and the event handlers
        // compare against, so reordering here changes their meaning.
        bottomFragmentArray.put(0, chatFragment);
        bottomFragmentArray.put(1, askFragment);
        bottomFragmentArray.put(2, docFragment);

        tabTitleArray = new SparseArray<>();
        tabTitleArray.put(0, getString(R.string.chat));
        tabTitleArray.put(1, getString(R.string.ask));
        tabTitleArray.put(2, getString(R.string.select_doc));

        bottomFragmentAdapter = new BottomFragmentAdapter(getFragmentManager(), bottomFragmentArray, tabTitleArray);
        btViewPager.setAdapter(bottomFragmentAdapter);
        // With three pages, a limit of 2 keeps every tab alive, so the chat fragment keeps the
        // camera preview and the questions fragment keeps its reply listener while another tab is
        // shown.
        btViewPager.setOffscreenPageLimit(2);
        tabLayout.setViewPager(btViewPager);
        int width = DensityUtils.getScreenWidth(this);
        // Each tab gets an equal share of the screen width, converted to dp: a 1080 px screen over
        // 3 tabs gives 360 px, which is 120 dp at density 3.
        tabLayout.setTabWidth(DensityUtils.px2dip(this, width / tabTitleArray.size()));

        //创建摄像头预览
        cameraPreviewLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.camer_preview_layout, null);
        cameraPreview = (AspectTextureView) cameraPreviewLayout.findViewById(R.id.txv_preview);
        // Pinches on the preview, also those the chat tab hands on, zoom the camera.
        cameraPreviewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mScaleGestureDetector.onTouchEvent(event);
            }
        });
        // The preview starts inside the chat tab; it reaches videoLayout only through
        // exchangePreview.
        chatFragment.addCameraViewLayout(cameraPreviewLayout);

        // The presenter renders the camera into cameraPreview and reports back through the two
        // listeners set next, so both must be in place before prepare and start.
        mLiveInPresenterImpl = new LivePresenterImpl(this, cameraPreview);
        mLiveInPresenterImpl.setStreamerListener(this);
        mLiveInPresenterImpl.setLiveListener(this);

        updateLayout();

        // finish only schedules closing, so when prepare fails, onCreate still goes on to
        // initEvent and importSharedDoc.
        if (!mLiveInPresenterImpl.prepare()) {
            Toast.makeText(this, getResources().getString(R.string.init_fail), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initEvent() {
        btViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Opening the questions tab clears its badge and the unread counter together.
                if (position == 1) {
                    tabLayout.hideMsg(1);
                    newQaNum = 0;
                }

                if (position != 0) {
                    //不是聊天tab
                    inputBar.setVisibility(View.GONE);
                    btnInput.setVisibility(View.GONE);
                } else {
                    // On chat, the bar follows ivExchange: when it is selected the text bar stays
                    // open, and otherwise only the input button shows.
                    inputBar.setVisibility(ivExchange.isSelected() ? View.VISIBLE : View.GONE);
                    btnInput.setVisibility(ivExchange.isSelected() ? View.GONE : View.VISIBLE);
                    edtInput.setHint(getString(R.string.chat_edit_hint));
                    tabLayout.hideMsg(0);
                }

                // With the camera closed, the voice mode image shows on chat only when ivExchange
                // is selected and always on questions; on documents it is hidden.
                if (ivToggleCamera.isSelected()) {
                    if ((position == 0 && ivExchange.isSelected()) || position == 1) {
                        ivVoiceMode.setVisibility(View.VISIBLE);
                    } else {
                        ivVoiceMode.setVisibility(View.GONE);
                    }
                }
                // The keyboard is closed on every page change, whichever tab is selected.
                KeyBoardUtils.closeKeybord(inputBar, LiveActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        askFragment.setOnReplyListener(new AskFragment.OnReplyListener() {
            @Override
            public void reply(String replyHint) {
                edtInput.setHint(replyHint);
                // A reply from the questions tab reuses the shared input bar, with the hint naming
                // what is being replied to.
                showInputbar();
            }
        });

        new SoftKeyboardStateWatcher(inputBar).addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.BaseSoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardClosed() {
                // When the soft keyboard closes, keyboardHiddenHandler decides whether the input
                // bar collapses back to the button.
                keyboardHiddenHandler();
            }
        });

        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * Sizes the top area to the full display width; in a vertical root its height is three
     * quarters of the width, so 1080 wide gives 810 high and the operation tip sits a third down
     * at 270 px, while a horizontal root keeps the full display height.
     */
    private void updateLayout() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);

        ViewGroup.MarginLayoutParams topLayoutParams = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
        int orientation = rootLayout.getOrientation();

        int width = point.x;
        int height = point.y;
        if (orientation == LinearLayout.VERTICAL) {
            height = width * 3 / 4;
            //竖屏模式
            FrameLayout.LayoutParams tipLayoutParams = (FrameLayout.LayoutParams) llOperationTip.getLayoutParams();
            tipLayoutParams.topMargin = height * 1 / 3;
        }

        if (topLayoutParams == null) {
            // Fallback for a view with no params yet: new LinearLayout params of the computed
            // size.
            topLayoutParams = new LinearLayout.LayoutParams(width, height);
        } else {
            topLayoutParams.width = width;
            topLayoutParams.height = height;
        }

        topLayout.setLayoutParams(topLayoutParams);
    }

    /**
     * 隐藏键盘，切换输入状态
     */
    private void keyboardHiddenHandler() {
        // On chat, the bar collapses to the button only when ivExchange is unselected and the
        // preview is visible; with the preview hidden or exchanged, the text bar stays open, and
        // tab 2 is left untouched.
        if (btViewPager.getCurrentItem() == 0) {//聊天页面
            if (!ivExchange.isSelected() && cameraPreviewLayout.getVisibility() == View.VISIBLE) {//头像交换
                inputBar.setVisibility(View.GONE);
                btnInput.setVisibility(View.VISIBLE);
            }
        } else if (btViewPager.getCurrentItem() == 1) {//问答页面
            inputBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !isInited) {
            getWindow().getDecorView().getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A stored launch counter limits this to the first three launches. Each one
                    // shows the start-live guide and hides it about 3 s after focus (1 s + 2 s).
                    // From the fourth launch on, this code neither counts nor shows.
                    int shownCount = (int) SPUtils.get(LiveActivity.this, "sp_huantuo", "sp_startLive_num", 0);
                    if (shownCount < 3) {
                        shownCount++;
                        SPUtils.put(LiveActivity.this, "sp_huantuo", "sp_startLive_num", shownCount);
                        CustomPopupWindow.getInstance().createStartLivePop(LiveActivity.this, toolbar.findViewById(R.id.menu_start_live));
                        getWindow().getDecorView().getRootView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CustomPopupWindow.getInstance().hideStartLivePop();
                            }
                        }, 2000);
                    }
                }
            }, 1000);
            // Set right after posting, so later focus gains, for example after a dialog closes,
            // post nothing.
            isInited = true;
        }
    }

    @OnClick({R.id.btn_back, R.id.iv_toggle_camera, R.id.iv_toggle_voice, R.id
            .iv_swap_camera, R.id.iv_exchange, R.id.btn_input, R.id.btn_send, R.id.top_layout})
    void onClick(View view) {
        // When ClickManager rejects this view id, the whole switch is skipped and nothing happens.
        if (!ClickManager.getInstance().isClickable(view.getId())) return;

        switch (view.getId()) {
            case R.id.btn_back:
                this.onBackPressed();
                break;
            case R.id.iv_exchange:
                exchangePreview();
                break;
            case R.id.iv_swap_camera:
                mLiveInPresenterImpl.swapCamera();
                break;
            case R.id.iv_toggle_camera:
                toggleVideo();
                break;
            case R.id.iv_toggle_voice:
                toggleMute();
                break;
            case R.id.btn_input:
                showInputbar();
                break;
            case R.id.btn_send:
                sendMessage();
                break;
            case R.id.top_layout:
                toggleOperationBar();
                break;
        }
    }

    public void startLive() {
        //判断直播是否已结束
        if (liveCourse.getLongEndTime() <= System.currentTimeMillis()) {
            Toast.makeText(this, getString(R.string.course_is_end), Toast.LENGTH_SHORT).show();
            return;
        }

        // Low free storage only shows an alert; starting goes ahead on both branches.
        if (CommonUtils.getSDCardAvailSize() < Config.minAvailMemorySize) {
            DialogFactory.showAlertDialog(getFragmentManager(), getString(R.string.tip), getString(R.string.noEnough_cache), null);
            goonStartLive();
        } else {
            goonStartLive();
        }
    }

    public void goonStartLive() {
        // Set before the presenter answers, so the back key and the bar timer treat the live as
        // started from here on; only resetStopState clears it.
        mIsStart = true;
        toolbar.getMenu().findItem(R.id.menu_start_live).setVisible(false);
        toolbar.getMenu().findItem(R.id.menu_stop_live).setVisible(true);

        //开播时暂停所有点播资源任务
        VODResServiceManager.pauseAll();
        tvStartOrStopLiveTip.setText(R.string.starting_live);
        tvStartOrStopLiveTip.setVisibility(View.VISIBLE);
        mLiveInPresenterImpl.startLive();
        // The operation bar auto-hides 5 s after a start request, if the live is still started by
        // then.
        getWindow().getDecorView().getRootView().postDelayed(hideOperateBarLayoutRunable, 5000);
    }

    public void stopLive() {
        DialogFactory.showConfirmDialog(getFragmentManager(), getString(R.string.stop_live_tip), new ConfirmDialogFragment.IConfirmDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // Only a confirmation stops the live; cancelling leaves it running.
                doStopLive();
            }
        });
    }

    public void doStopLive() {
        // Requests a stop without a dialog; the flags and menus reset only when onStopLiveSuccess
        // calls resetStopState.
        tvStartOrStopLiveTip.setText(R.string.stopping_live);
        tvStartOrStopLiveTip.setVisibility(View.VISIBLE);
        mLiveInPresenterImpl.stopLive();
    }

    @Override
    public void onStartLiveSuccess() {
        //判断开播指令还回来没有
        if (mIsStart) {
            // mIsLiving becomes true only if mIsStart is still set, so a success that arrives
            // after a reset does not count as living.
            showLiveStatusTip(getString(R.string.start_live_success));
            mIsLiving = true;
        }
        llPushStreamFailTip.setVisibility(View.GONE);

        // Board operations are sent only between a start success and a stop success.
        whiteBoardFragment.startSendOperateCommand();

        MobclickAgent.onEvent(this, "startLive");
    }

    @Override
    public void onStartLiveFail(String errorMsg) {
        // A failed start restores the start menu, shows the bar and clears both flags, so the user
        // can try again.
        resetStopState();
        showLiveStatusTip(getString(R.string.start_live_fail));
        llPushStreamFailTip.setVisibility(View.GONE);
    }

    @Override
    public void onStopLiveSuccess() {
        Log.d(TAG, "onStopLiveSuccess");
        resetStopState();
        showLiveStatusTip(getString(R.string.stop_live));
        // After a successful stop, the recorded course resources are offered for upload.
        toUploadCourseRes();

        whiteBoardFragment.stopSendOperateCommand();

        llPushStreamFailTip.setVisibility(View.GONE);
        MobclickAgent.onEvent(this, "stopLive");
    }

    @Override
    public void onStopLiveFail(String errorMsg) {
        Log.d(TAG, "onStopLiveFail");
        // Flags and menus are left as they are, so the stop item stays and the user can retry.
        showLiveStatusTip(getString(R.string.stop_live_fail));
    }

    public void resetStopState() {
        toolbar.getMenu().findItem(R.id.menu_start_live).setVisible(true);
        toolbar.getMenu().findItem(R.id.menu_stop_live).setVisible(false);
        barLayout.setVisibility(View.VISIBLE);
        mIsLiving = false;
        mIsStart = false;
    }

    public void showLiveStatusTip(String text) {
        tvStartOrStopLiveTip.setText(text);
        tvStartOrStopLiveTip.setVisibility(View.VISIBLE);
        // After 2 s both the tip and the voice-off image are hidden; each call posts its own hide.
        getWindow().getDecorView().getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                tvStartOrStopLiveTip.setVisibility(View.GONE);
                ivVoiceToast.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }

    /**
     * Exposes the one preview container that moves between the chat tab and videoLayout.
     */
    public View getCameraPreviewLayout() {
        return cameraPreviewLayout;
    }

    /**
     * 上传资源
     */
    public void toUploadCourseRes() {
        int netWorkType = NetworkUtils.getConnectivityStatus(this);
        // Nothing happens with an empty course id or network type 0; uploading starts silently
        // only when auto upload is on and the type is 1, and otherwise the user confirms through a
        // dialog whose text depends on whether the type is 1.
        if (!TextUtils.isEmpty(liveCourse.courseId) && netWorkType != 0) {
            if (SettingManager.isOpenUploadAutoFunction() && netWorkType == 1) {
                VODResServiceManager.upload(liveCourse.courseId);
            } else {
                //未开启自动上传或者移动网络时提示用户
                String uploadTip = getString(netWorkType == 1 ?
                        R.string.upload_tip_wifi : R.string.upload_tip_mobile);
                DialogFactory.showConfirmDialog(getFragmentManager(),
                        getString(R.string.tip),
                        uploadTip,
                        getString(R.string.upload_cancel),
                        getString(R.string.upload_confirm),
                        new ConfirmDialogFragment.IConfirmDialogListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                VODResServiceManager.upload(liveCourse.courseId);
                            }
                        });
            }
        }
    }

    public void sendMessage() {
        String contet = edtInput.getText().toString();

        // TextUtils.isEmpty catches only null or zero length, so whitespace-only text is still
        // sent.
        if (TextUtils.isEmpty(contet)) {
            Toast.makeText(LiveActivity.this, "发送消息不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Tab 0 sends to chat; any other current tab sends to the questions fragment and hides the
        // bar.
        if (btViewPager.getCurrentItem() == 0) {
            if (null != contet) chatFragment.sendMessage(contet);

            //判断视频区域是否在聊天区域该隐藏键盘
            inputBar.setVisibility(ivExchange.isSelected() ? View.VISIBLE : View.GONE);
            btnInput.setVisibility(ivExchange.isSelected() ? View.GONE : View.VISIBLE);
        } else {//提问和划答
            if (null != contet) askFragment.sendMessage(contet);
            inputBar.setVisibility(View.GONE);
        }

        edtInput.clearFocus();
        // The field is cleared only after the text has been handed to a fragment.
        edtInput.setText("");
        KeyBoardUtils.closeKeybord(edtInput, this);
    }

    public void showInputbar() {
        inputBar.setVisibility(View.VISIBLE);
        btnInput.setVisibility(View.GONE);
        // Both focus flags are set before requestFocus, because in touch mode the request fails on
        // a view that is not focusable in touch mode.
        edtInput.setFocusable(true);
        edtInput.setFocusableInTouchMode(true);
        edtInput.requestFocus();
    }

    /**
     * 交换视频显示
     */
    private void exchangePreview() {
        // The direction comes from where the preview is now: absent from videoLayout (index -1)
        // means it moves into videoLayout.
        int index = videoLayout.indexOfChild(cameraPreviewLayout);
        boolean isPreviewExchange = (index == -1);//预览是否将移到视频区域

        ivExchange.setSelected(isPreviewExchange);//显示切换UI
        // While the preview takes its place, the board is hidden both in the fragment and in its
        // layout.
        whiteBoardFragment.setWhiteBoardVisible(!isPreviewExchange);
        whiteBoardLayout.setVisibility(isPreviewExchange ? View.INVISIBLE : View.VISIBLE);

        if (btViewPager.getCurrentItem() == 0) {
            inputBar.setVisibility(isPreviewExchange ? View.VISIBLE : View.GONE);
            btnInput.setVisibility(isPreviewExchange ? View.GONE : View.VISIBLE);
        }

        // The view is removed from one parent before being added to the other, since adding a view
        // that already has a parent throws.
        if (!isPreviewExchange) {
            videoLayout.removeView(cameraPreviewLayout);
            chatFragment.addCameraViewLayout(cameraPreviewLayout);
        } else {
            chatFragment.removeCameraView(cameraPreviewLayout);
            videoLayout.addView(cameraPreviewLayout);
        }
    }

    public void toggleVideo() {
        // The presenter's return value is used as the closed state for every UI change below.
        boolean isCameraClosed = mLiveInPresenterImpl.toggleCamera();
        ivToggleCamera.setSelected(isCameraClosed);

        // Closing the camera marks ivExchange selected, which keeps the chat text bar open and
        // shows the voice mode image in onPageSelected.
        ivExchange.setSelected(isCameraClosed);

        cameraPreviewLayout.setVisibility(isCameraClosed ? View.GONE : View.VISIBLE);
        ivExchange.setVisibility(isCameraClosed ? View.GONE : View.VISIBLE);
        ivSwapCamera.setVisibility(isCameraClosed ? View.GONE : View.VISIBLE);
        // The voice-off image appears while the camera is closed; showLiveStatusTip below hides it
        // again after 2 s.
        ivVoiceToast.setVisibility(isCameraClosed ? View.VISIBLE : View.INVISIBLE);

        //通知摄像头预览显示状态变化
        EventBus.getDefault().post(new CameraPreviewVisibleChangeEvent(!isCameraClosed));
        showLiveStatusTip(getString(isCameraClosed ? R.string.close_camera : R.string.open_camera));

        if (btViewPager.getCurrentItem() == 0) {
            inputBar.setVisibility(isCameraClosed ? View.VISIBLE : View.GONE);
            btnInput.setVisibility(isCameraClosed ? View.GONE : View.VISIBLE);
        }

        // If the preview sat in videoLayout, exchangePreview moves it back to the chat tab and
        // shows the board; it sets ivExchange from that position, so ivExchange ends up unselected
        // here.
        if (videoLayout.indexOfChild(cameraPreviewLayout) != -1) {
            exchangePreview();
        }

        // When closed, the voice mode image shows unless the documents tab is current; when open,
        // it is always hidden.
        if (isCameraClosed) {
            if (btViewPager.getCurrentItem() != 2) {
                ivVoiceMode.setVisibility(View.VISIBLE);
            }
        } else {
            ivVoiceMode.setVisibility(View.GONE);
        }
    }

    public void toggleMute() {
        // The presenter's return value is treated as mute-on and picks the tip text.
        boolean isMuteOpen = mLiveInPresenterImpl.toggleMute();
        ivToggleVoice.setSelected(isMuteOpen);

        if (isMuteOpen) {
            showLiveStatusTip(getString(R.string.close_voice));
        } else {
            showLiveStatusTip(getString(R.string.open_voice));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetDocumentEvent event) {
        DocDetailBean docDetailBean = event.getData();
        // When ivExchange is selected, exchangePreview runs before loading; it swaps the preview
        // according to its current place.
        if (ivExchange.isSelected()) {
            exchangePreview();
        }
        whiteBoardFragment.loadDocRes(docDetailBean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetPictureListEvent event) {
        List<String> imgs = event.getData();
        // The cast requires the event's list to be an ArrayList; any other List type would throw
        // ClassCastException here.
        whiteBoardFragment.uploadImage((ArrayList<String>) imgs);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadDocmentEvent event) {
        whiteBoardFragment.setLoadMsg(event.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyQANumEvent event) {
        // Counts build up across events, so 2 and then 3 arriving on the chat tab show 5 on tab 1;
        // while tab 1 is current, the count is dropped.
        newQaNum += event.getData();
        if (btViewPager.getCurrentItem() != 1) {
            tabLayout.showMsg(1, newQaNum);
        } else {
            newQaNum = 0;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyChatEvent event) {
        // Chat gets a dot only when another tab is shown and its badge is not already visible; the
        // dot is sized to 8 dp.
        if (btViewPager.getCurrentItem() != 0) {
            MsgView msgView = tabLayout.getMsgView(0);
            if (msgView.getVisibility() != View.VISIBLE) {
                tabLayout.showDot(0);
                if (null != msgView) {
                    UnreadMsgUtils.setSize(msgView, (int) DensityUtils.dip2px(this, 8));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyShowTabEvent event) {
        // Only a true payload toggles the bar; false is ignored.
        if (event.getData()) {
            toggleOperationBar();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnlineUserEvent event) {
        if (null == onlineUserView) {
            // Created on first use and reused for later events.
            onlineUserView = new OnlineUserView(this);
        }
        onlineUserView.showAsDropDown(barLayout);
    }

    public void toggleOperationBar() {
        // When hideThumbLayout returns true the tap ends there; only otherwise does the bar
        // toggle.
        if (!whiteBoardFragment.hideThumbLayout()) {
            if (barLayout.getVisibility() == View.VISIBLE) {
                barLayout.setVisibility(View.INVISIBLE);
                // Hiding by hand cancels the pending auto-hide; showing reposts it, so the bar
                // disappears 5 s later only while a live is started.
                getWindow().getDecorView().getRootView().removeCallbacks(hideOperateBarLayoutRunable);
            } else {
                barLayout.setVisibility(View.VISIBLE);
                getWindow().getDecorView().getRootView().postDelayed(hideOperateBarLayoutRunable, 5000);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectDocmentEvent event) {
        // Jumps straight to the documents tab without a scroll animation.
        btViewPager.setCurrentItem(2, false);
    }

    @Override
    public void onNetworkChange(int type) {
        // Any nonzero type hides the no-network banner; dialogs appear only while living.
        if (type != 0) {
            if (badNetStatusLayout.getVisibility() == View.VISIBLE) {
                badNetStatusLayout.setVisibility(View.GONE);
            }
            if (mIsLiving) {
                // The null check allows one recovery alert at a time; its confirm clears the field
                // so the next recovery can alert again.
                if (type == 1 && alertDialogFragment == null) {
                    alertDialogFragment = DialogFactory.showAlertDialog(getFragmentManager(), null, getResources().getString(R.string.resume_network), new AlertDialogFragment.IAlertDialogListener() {//网络恢复
                        @Override
                        public void onConfirm() {
                            alertDialogFragment = null;
                        }
                    });
                } else if (type == 2) {
                    DialogFactory.showConfirmDialog(getFragmentManager(), getString(R.string.goon_in_mobileNet), new ConfirmDialogFragment.IConfirmDialogListener() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {
                            // Cancelling here leads to the stop confirmation dialog, not to an
                            // immediate stop.
                            stopLive();
                        }
                    });
                }
            }
        } else {
            //当前无网络
            badNetStatusLayout.setVisibility(View.VISIBLE);//网络断开连接
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mLiveInPresenterImpl.onResume();
        // The screen stays on only between resume and pause.
        getWindow().getDecorView().getRootView().setKeepScreenOn(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The pending auto-hide is dropped on pause, so after resuming the bar stays as it was
        // until tapped.
        getWindow().getDecorView().getRootView().removeCallbacks(hideOperateBarLayoutRunable);
        getWindow().getDecorView().getRootView().setKeepScreenOn(false);

        mLiveInPresenterImpl.onPause();
    }

    @Override
    public void finish() {
        // A launch with a shared document returns to the course list; docPath is cleared first, so
        // a second finish call does not start that list twice.
        if (!TextUtils.isEmpty(docPath)) {
            docPath = "";
            startActivity(new Intent(this, MyCourseActivity.class));
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Both checks matter: the presenter is null when onCreate finished early without a course,
        // and the import presenter is null when nothing was shared.
        if (mLiveInPresenterImpl != null)
            mLiveInPresenterImpl.onDestroy();
        if (importDocPresenter != null)
            importDocPresenter.cancelImport();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Once a start has been requested, even before success, back only shows an alert, and the
        // user must stop first; the finishing and destroyed checks avoid showing a dialog on a
        // closing activity.
        if (mIsStart) {
            if (!isFinishing() && !isDestroyed()) {
                //已开播
                DialogFactory.showAlertDialog(getFragmentManager(), "", getResources().getString(R.string.liveing_not_exit), null);
            }
        } else {
            // Before a start, leaving needs a confirmation.
            DialogFactory.showConfirmDialog(getFragmentManager(), getString(R.string.exit_live), new ConfirmDialogFragment.IConfirmDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    finish();
                }
            });
        }
    }

    //推流回调
    @Override
    public void onStreamOpenSuccess() {
        // Stream open results drive the push failure banner; start and stop results also hide it.
        llPushStreamFailTip.setVisibility(View.GONE);
        Log.d(TAG, "onStreamOpenSuccess");
    }

    @Override
    public void onStreamOpenFail() {
        llPushStreamFailTip.setVisibility(View.VISIBLE);
        Log.d(TAG, "onStreamOpenFail");
    }

    @Override
    public void onStreamCloseSuccess() {
        Log.d(TAG, "onStreamCloseSuccess");
    }

    @Override
    public void onStreamCloseFail() {
        Log.d(TAG, "onStreamCloseFail");
        // A failed close is only reported; the live flags are not touched here.
        Toast.makeText(this, "关闭推流失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStreamWritFail() {
    }

    @Override
    public void onStreamReconnecting() {
        Log.d(TAG, getResources().getString(R.string.stream_status_reconnecting));
    }

    @Override
    public void onStreamReconnectSuccess() {
        Log.d(TAG, getResources().getString(R.string.stream_status_pushing));
    }

    @Override
    public void onStreamReconnectFail() {
        Log.d(TAG, getResources().getString(R.string.stream_status_fail));
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Log.d("ScaleGesture", String.valueOf(detector.getScaleFactor()));
        if (mLiveInPresenterImpl == null) return false;

        float scaleFactor = detector.getScaleFactor();
        float toZoomPercent = beginZoomPercent + (scaleFactor - 1);
        // Gestures that push past an end the zoom was already at when the pinch began are ignored,
        // for example a start of 1.0 with a factor of 1.2.
        if ((toZoomPercent > 1 && beginZoomPercent >= 1) || (toZoomPercent <= 0 && beginZoomPercent <= 0)) {
            return false;
        }

        // Otherwise the target is clamped to 0 to 1: a start of 0.3 with factor 1.5 gives 0.8, and
        // with factor 2.0 gives 1.3, clamped to 1.
        if (toZoomPercent > 1) {
            toZoomPercent = 1;
        } else if (toZoomPercent < 0) {
            toZoomPercent = 0;
        }

        Log.d("ScaleGesture", "toZoomPercent:" + toZoomPercent);
        mLiveInPresenterImpl.setZoomByPercent(toZoomPercent);
        // Returning false leaves the event unhandled, so the detector keeps measuring the factor
        // from the pinch start, which matches adding it to beginZoomPercent.
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (mLiveInPresenterImpl == null) return true;

        // Captures the zoom at pinch start as the base; returning true lets the detector go on to
        // onScale.
        beginZoomPercent = mLiveInPresenterImpl.getZoomPercent();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public void onKickZhubo() {
        // A started live, even one not yet confirmed, is stopped without a dialog before the
        // kicked-out alert shows.
        if (mIsStart) {//开播中，先结束直播！
            doStopLive();
        }
        DialogFactory.showAlertDialog(getFragmentManager(), "", "你已被管理员踢下线！", false, new AlertDialogFragment.IAlertDialogListener() {
            @Override
            public void onConfirm() {
                // Confirming logs out before leaving the app.
                UserManager.getInstance().logout(LiveActivity.this);
                appExit();
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_goback:
                onBackPressed();
                break;
            case R.id.menu_start_live:
                startLive();
                break;
            case R.id.menu_stop_live:
                stopLive();
                break;
            case R.id.menu_draw_setting:
                ensureDrawControllPanel();
                // The same menu item opens and closes the panel.
                if (drawControllPanel.isShowing()) {
                    drawControllPanel.dismiss();
                } else {
                    drawControllPanel.showAsDropDown(toolbar);
                }
                break;
        }
        // Returns true for every item, including ids the switch does not handle.
        return true;
    }

    private void ensureDrawControllPanel() {
        // Built once on first use and bound to the whiteboard fragment it controls.
        if (drawControllPanel == null) {
            drawControllPanel = new DrawControllPanel(this, whiteBoardFragment);
        }
    }
}
