/*
 * Runs the publisher's live-broadcast screen for one course: it shows a camera preview, starts and
 * stops the stream, and overlays chat, online members and a definition switcher. onCreate injects
 * the course and quits if there is none; otherwise init builds the live, chat and member
 * presenters and prepares the stream, and initView then sets up the chat list. A start request
 * sets mIsStart and goes to the live presenter, whose LiveListener callbacks swap the start and
 * stop buttons and show a status tip. A successful stop leads into the course resource upload.
 * Camera, mute, zoom and definition changes go straight to the live presenter and are mirrored in
 * the UI, while lifecycle calls are forwarded to the presenters.
 */
package com.zalrerex.cloudliveapp.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cpiz.android.bubbleview.BubbleFrameLayout;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.configs.Config;
import com.zalrerex.cloudliveapp.entity.Event;
import com.zalrerex.cloudliveapp.event.CameraPreviewVisibleChangeEvent;
import com.zalrerex.cloudliveapp.manager.MemberJoinAnimManager;
import com.zalrerex.cloudliveapp.utils.EmoticonUtils;
import com.zalrerex.cloudliveapp.utils.ToastUtils;
import com.zalrerex.cloudliveapp.view.CustomPopupWindow;
import com.zalrerex.cloudliveapp.view.InputTextMsgDialog;
import com.zalrerex.cloudliveapp.view.OnlineUserView;
import com.zalrerex.cloudliveapp.view.adapter.BaseChoiceViewAdapter;
import com.zalrerex.cloudliveapp.view.dialog.AlertDialogFragment;
import com.zalrerex.cloudliveapp.view.dialog.ConfirmDialogFragment;
import com.zalrerex.cloudliveapp.view.dialog.DialogFactory;
import com.zalrerex.cloudlivepublish.interfaces.IChat;
import com.zalrerex.cloudlivepublish.interfaces.ILive;
import com.zalrerex.cloudlivepublish.interfaces.IMember;
import com.zalrerex.cloudlivepublish.model.bean.ChatBean;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.cloudlivepublish.model.bean.MemberInfoBean;
import com.zalrerex.cloudlivepublish.model.bean.StreamSetting;
import com.zalrerex.cloudlivepublish.presenter.ChatPresenterImpl;
import com.zalrerex.cloudlivepublish.presenter.LivePresenterImpl;
import com.zalrerex.cloudlivepublish.presenter.MemberPresenterImpl;
import com.zalrerex.cloudlivepublish.presenter.SettingManager;
import com.zalrerex.cloudlivepublish.presenter.UserManager;
import com.zalrerex.cloudlivepublish.vod.VODResServiceManager;
import com.zalrerex.common.utils.ClickManager;
import com.zalrerex.common.utils.CommonUtils;
import com.zalrerex.common.utils.DensityUtils;
import com.zalrerex.common.utils.NetworkUtils;
import com.zalrerex.common.utils.SPUtils;
import com.zalrerex.livepublish.event.PublishStreamListener;
import com.zalrerex.livepublish.view.AspectTextureView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as listener for the live presenter, the stream publisher, pinch gestures, chat updates, the
 * chat send result, the input dialog and member changes, so each presenter calls back into this
 * single activity.
 */
public class LifeActivity extends BaseActivity implements ILive.LiveListener, PublishStreamListener, ScaleGestureDetector.OnScaleGestureListener, IChat.UpdateChatListener, IChat.SendMessageCallback, InputTextMsgDialog.OnTextSendListener, IMember.MemberListener {

    public static final String EXTER_COURSE = "exter_course";

    /**
     * 直播请求课程信息
     */
    @Autowired(name = EXTER_COURSE)
    CourseBean liveCourse;

    AspectTextureView videoLayout;
    ImageView ivCloseVideoBg;
    ImageView ivLiveStart;
    ImageView ivRotater;
    LinearLayout llSwitching;
    ImageView ivLiveStop;
    LinearLayout barLayout;
    ImageView btnInput;
    RecyclerView rvSimpleChat;
    ImageView ivToggleCamera;
    ImageView ivToggleVoice;
    ImageView ivSwapCamera;
    TextView tvSwitchDefinition;
    TextView tvOnlineMember;

    /**
     * 在线成员列表
     */
    private OnlineUserView onlineUserView;
    private MemberPresenterImpl memberPresenter;

    /**
     * 成员加入动画
     */
    private MemberJoinAnimManager memberJoinAnimManager;
    LinearLayout llEnterTips;

    /**
     * 用于显示直播状态
     */
    TextView tvStartOrStopLiveTip;
    /**
     * Set true only by onStartLiveSuccess while a start is pending, and cleared by resetStopState.
     */
    private boolean mIsLiving = false;
    /**
     * True from the moment a start is requested until resetStopState runs; it gates the back
     * button, the bar auto-hide, the success UI and the stop on a kick.
     */
    private boolean mIsStart = false;
    /**
     * Makes the first-launch guide in onWindowFocusChanged run once per activity instance, even
     * though focus can be gained many times.
     */
    private boolean isInited = false;

    private ScaleGestureDetector mScaleGestureDetector;
    private ILive.LivePresenter mLiveInPresenterImpl;

    /**
     * Labels of the bitrate configs that have a description, in presenter order; the definition
     * popup's adapter is built on this same list.
     */
    private List<String> denifitionList = new ArrayList<>();
    //pop相关
    private BubblePopupWindow bubblePopupWindow;
    int counter = 0;
    private RelativePos mRelativePos = new RelativePos(1, 3);
    //暂存上一次选择的清晰度，预防重复选择清晰度的情况
    private int lastPostion = 0;

    private InputTextMsgDialog inputTextMsgDialog;
    private IChat.ChatPresenter chatPresenter;
    private SimpleChatAdapter simpleChatAdapter;

    /**
     * Posted five seconds after the bar is shown; it hides the bar only while a start is pending
     * or the stream is live, so the controls stay on screen before streaming starts.
     */
    Runnable hideOperateBarLayoutRunable = new Runnable() {
        @Override
        public void run() {
            if (mIsStart) {
                barLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    //缩放相关
    private float beginZoomPercent = 0;

    /**
     * 聊天消息
     */
    private List<ChatBean> chatBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_life);
        ButterKnife.bind(this);

        // Must run before the null check below, because injection is what fills liveCourse from
        // the intent.
        ARouter.getInstance().inject(this);

        if (liveCourse == null) {
            Toast.makeText(this, getResources().getString(R.string.not_course_live), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // init creates the presenters that initView's online member view depends on, so it has to
        // run first.
        init();
        initView();

    }

    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest chat lines at the bottom of the list.
        linearLayoutManager.setStackFromEnd(true);
        rvSimpleChat.setLayoutManager(linearLayoutManager);
        // The adapter starts with no data; onUpdateChatList supplies the messages later.
        simpleChatAdapter = new SimpleChatAdapter(this, null);
        simpleChatAdapter.setCancleSelect(false);
        rvSimpleChat.setAdapter(simpleChatAdapter);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rvSimpleChat.getLayoutParams();
        // Caps the chat list at 30% of the screen height, for example 576 px on a 1920 px tall
        // screen.
        layoutParams.height = (int) (DensityUtils.getScreenHeight(this) * 0.3);

        //初始化在线成员列表
        initOnlineUserView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !isInited) {
            //这个是引导部分显示逻辑
            getWindow().getDecorView().getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The guide is posted one second after the first focus so that the start
                    // button has been laid out before the popup anchors to it.
                    int value = (int) SPUtils.get(LifeActivity.this, "sp_huantuo", "sp_startLive_num", 0);
                    // The counter in preferences grows on each pass while below 3, so the guide
                    // shows only on the first three launches. It hides about 3 s after focus
                    // (1000 + 2000 ms).
                    if (value < 3) {
                        SPUtils.put(LifeActivity.this, "sp_huantuo", "sp_startLive_num", ++value);
                        CustomPopupWindow.getInstance().createStartLivePop(LifeActivity.this, ivLiveStart);
                        //延迟隐藏推流弹窗
                        getWindow().getDecorView().getRootView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CustomPopupWindow.getInstance().hideStartLivePop();
                            }
                        }, 2000);

                    }
                }
            }, 1000);

            isInited = true;
        }
    }

    private void init() {
        mScaleGestureDetector = new ScaleGestureDetector(this, this);
        // Pinches on the preview zoom the camera; taps still show or hide the bar.
        videoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector only receives the events; returning false leaves them unconsumed,
                // so the view's normal click handling still runs.
                mScaleGestureDetector.onTouchEvent(event);
                return false;
            }
        });
        // The presenter renders the camera preview into videoLayout and reports back through the
        // two listeners set just after it.
        mLiveInPresenterImpl = new LivePresenterImpl(this, videoLayout);
        mLiveInPresenterImpl.setStreamerListener(this);
        mLiveInPresenterImpl.setLiveListener(this);

        chatPresenter = new ChatPresenterImpl();
        chatPresenter.setUpdateChatListener(this);

        memberPresenter = new MemberPresenterImpl();
        memberPresenter.setFilterZhubo(false);
        memberPresenter.setMemberListener(this);

        //初始化成员加入动画管理类
        memberJoinAnimManager = new MemberJoinAnimManager(llEnterTips);

        //初始化清晰度列表
        initDenifitionList();
        //准备推流，失败则退出
        if (!mLiveInPresenterImpl.prepare()) {
            Toast.makeText(this, getResources().getString(R.string.init_fail), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initDenifitionList() {
        // With no bitrate configs, or none with a description, the definition switcher is hidden.
        // Otherwise the label shows the first description, which matches lastPostion starting at
        // 0.
        List<StreamSetting.BitrateConfig> bitrateList = mLiveInPresenterImpl.getBitrateConfigList();
        if (bitrateList == null || bitrateList.isEmpty()) {
            tvSwitchDefinition.setVisibility(View.GONE);
            return;
        }
        for (StreamSetting.BitrateConfig bitrateConfig : bitrateList) {
            if (!TextUtils.isEmpty(bitrateConfig.getDesc()))
                denifitionList.add(bitrateConfig.getDesc());
        }
        if (denifitionList.isEmpty()) {
            tvSwitchDefinition.setVisibility(View.GONE);
        } else {
            tvSwitchDefinition.setVisibility(View.VISIBLE);
            tvSwitchDefinition.setText(denifitionList.get(0));
        }
    }

    public void showOnlineListView() {
        initOnlineUserView();
        // On SDK levels above 24 the view is given a third of the screen height and drops below
        // the preview. On older levels it is shifted up by a third of the screen height instead,
        // for example by 640 px on a 1920 px screen.
        if (Build.VERSION.SDK_INT > 24) {
            onlineUserView.showAsDropDown(videoLayout);
        } else {
            onlineUserView.showAsDropDown(videoLayout, 0, -DensityUtils.getScreenHeight(this) / 3);
        }
    }

    /**
     * 初始化在线列表
     */
    private void initOnlineUserView() {
        // Created once and reused, so repeated taps reopen the same member view.
        if (onlineUserView == null) {
            onlineUserView = new OnlineUserView(this, memberPresenter);
            if (Build.VERSION.SDK_INT > 24)
                onlineUserView.setHeight(DensityUtils.getScreenHeight(this) / 3);
        }
    }


    void onClick(View view) {
        // ClickManager throttles taps per view id; a tap that is too soon after the last one is
        // dropped before any action runs.
        if (!ClickManager.getInstance().isClickable(view.getId())) return;//防止频繁连续点击
        switch (view.getId()) {
            case R.id.iv_back://返回
                onBackPressed();
                break;
            case R.id.video_layout://显示或隐藏操作栏
                toggleOperationBar();
                break;
            case R.id.iv_swap_camera://翻转
                mLiveInPresenterImpl.swapCamera();
                break;
            case R.id.iv_toggle_camera://切换摄像头
                toggleVideo();
                break;
            case R.id.iv_toggle_voice://切换声音
                toggleMute();
                break;
            case R.id.iv_live_start://开始直播
                startLive();
                break;
            case R.id.iv_live_stop://停止直播
                stopLive();
                break;
            case R.id.btn_input:
                // The input dialog is created on first use and reused afterwards; sent text comes
                // back through onChatMessageSend.
                initChatSoftDialog();
                inputTextMsgDialog.show();
                break;
            case R.id.tv_online_member://查看在线成员
                showOnlineListView();
                break;
            case R.id.tv_switch_definition://切换清晰度
                initBubblePopupWindow();
                bubblePopupWindow.showArrowTo(tvSwitchDefinition, mRelativePos, 0, 0);
                break;

        }
    }

    private void initBubblePopupWindow() {
        // The popup and its adapter are built only once, so the adapter keeps reading
        // denifitionList as it is when first shown.
        if (bubblePopupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.activity_life_pop_denifition, null);
            BubbleFrameLayout bubbleFrameLayout = (BubbleFrameLayout) contentView.findViewById(R.id.bubble_parent);
            bubblePopupWindow = new BubblePopupWindow(contentView, bubbleFrameLayout);
            bubblePopupWindow
                    .setArrowPosDelta((int) getResources().getDimension(R.dimen.dp_20));

            RecyclerView rvDefinition = (RecyclerView) contentView.findViewById(R.id.rv_dinifition);
            rvDefinition.setLayoutManager(new LinearLayoutManager(this));
            DenifitionAdapter denifitionAdapter = new DenifitionAdapter(this, denifitionList);
            denifitionAdapter.setOnItemClickListener(new BaseChoiceViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseChoiceViewAdapter adapter, View view, int position) {
                    //如果上一次选择和这一次选择一样的话就进行return
                    if (lastPostion == position)
                        return;
                    lastPostion = position;
                    String denifition = denifitionList.get(position);
                    setDefinition(denifition);
                    bubblePopupWindow.dismiss();
                }
            });
            rvDefinition.setAdapter(denifitionAdapter);
        }
    }

    private void setDefinition(String denifition) {
        //显示正在切换清晰度
        showDefinitionSwitch();
        // The switching spinner shows for one second whether or not the switch succeeds.
        if (mLiveInPresenterImpl != null) {
            if (!mLiveInPresenterImpl.setDefinition(denifition)) {
                ToastUtils.show(this, "清晰度切換失败");
                // The label still shows the definition in use, so its entry counts as chosen again.
                lastPostion = denifitionList.indexOf(tvSwitchDefinition.getText().toString());
            } else {
                tvSwitchDefinition.setText(denifition);
            }
        }
    }


    public void toggleMute() {
        // The presenter returns the new mute state; the voice icon is selected while the stream is
        // muted.
        boolean mute = mLiveInPresenterImpl.toggleMute();
        ivToggleVoice.setSelected(mute);
        if (mute) {
            showLiveStatusTip(getString(R.string.close_voice));
        } else {
            showLiveStatusTip(getString(R.string.open_voice));
        }
    }


    /**
     * 显示直播状态
     *
     * @param tip
     */
    public void showLiveStatusTip(String tip) {
        tvStartOrStopLiveTip.setText(tip);
        tvStartOrStopLiveTip.setVisibility(View.VISIBLE);
        // Each call posts its own hide 1.5 seconds later.
        getWindow().getDecorView().getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                tvStartOrStopLiveTip.setVisibility(View.GONE);
            }
        }, 1500);
    }

    private void showDefinitionSwitch() {
        llSwitching.setVisibility(View.VISIBLE);
        Animation rotaterepeat = AnimationUtils.loadAnimation(this, R.anim.rotaterepeat);
        ivRotater.startAnimation(rotaterepeat);
        getWindow().getDecorView().getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ivRotater.clearAnimation();
                llSwitching.setVisibility(View.GONE);
            }
        }, 1000);
    }

    public void toggleVideo() {
        // The presenter returns true when the camera is now off. In that case the placeholder
        // replaces the preview, the swap button is hidden, and subscribers are told the preview is
        // no longer visible.
        boolean isCameraClosed = mLiveInPresenterImpl.toggleCamera();
        ivToggleCamera.setSelected(isCameraClosed);
        ivCloseVideoBg.setVisibility(isCameraClosed ? View.VISIBLE : View.GONE);
        videoLayout.setVisibility(isCameraClosed ? View.GONE : View.VISIBLE);
        ivSwapCamera.setVisibility(isCameraClosed ? View.GONE : View.VISIBLE);
        EventBus.getDefault().post(new CameraPreviewVisibleChangeEvent(!isCameraClosed));
        showLiveStatusTip(getString(isCameraClosed ? R.string.close_camera : R.string.open_camera));
    }

    public void toggleOperationBar() {
        // Hiding the bar by hand cancels any pending auto-hide; showing it schedules the hide
        // again five seconds later.
        if (barLayout.getVisibility() == View.VISIBLE) {
            barLayout.setVisibility(View.INVISIBLE);
            getWindow().getDecorView().getRootView().removeCallbacks(hideOperateBarLayoutRunable);
        } else {
            barLayout.setVisibility(View.VISIBLE);
            getWindow().getDecorView().getRootView().postDelayed(hideOperateBarLayoutRunable, 5000);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Log.d("ScaleGesture", String.valueOf(detector.getScaleFactor()));
        if (mLiveInPresenterImpl == null)
            return false;
        // Because onScale returns false, the detector keeps accumulating from the gesture start,
        // so the scale factor is relative to beginZoomPercent. For example, a start of 0.4 and a
        // factor of 1.3 give 0.7.
        float toZoomPercent = beginZoomPercent + (detector.getScaleFactor() - 1);
        // Ignores pinches that would go past an end the zoom already sits at. A start of 1 with a
        // factor of 1.2 is skipped, while a start of 0.9 with a factor of 1.3 gives 1.2, which is
        // clamped to 1.
        if ((toZoomPercent > 1 && beginZoomPercent >= 1) || (toZoomPercent <= 0 && beginZoomPercent <= 0))
            return false;
        if (toZoomPercent > 1)
            toZoomPercent = 1;
        else if (toZoomPercent < 0)
            toZoomPercent = 0;
        Log.d("ScaleGesture", "toZoomPercent:" + toZoomPercent);
        mLiveInPresenterImpl.setZoomByPercent(toZoomPercent);
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (mLiveInPresenterImpl == null)
            return true;
        // Returning true starts the gesture; with no presenter the stored zoom is left unchanged.
        beginZoomPercent = mLiveInPresenterImpl.getZoomPercent();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    public void startLive() {
        //课程过期判定
        if (liveCourse.getLongEndTime() <= System.currentTimeMillis()) {
            Toast.makeText(this, getString(R.string.course_is_end), Toast.LENGTH_SHORT).show();
            return;
        }
        // Streaming needs at least Config.minAvailMemorySize of free SD card space; otherwise an
        // alert is shown and nothing starts.
        if (CommonUtils.getSDCardAvailSize() < Config.minAvailMemorySize) {
            DialogFactory.showAlertDialog(getFragmentManager(), getString(R.string.tip), getString(R.string.noEnough_cache), null);
            return;
        }
        goonStartLive();
    }

    public void stopLive() {
        // Stopping always asks for confirmation; only onConfirm calls doStopLive.
        DialogFactory.showConfirmDialog(getFragmentManager(), getString(R.string.stop_live_tip), new ConfirmDialogFragment.IConfirmDialogListener() {
            @Override
            public void onConfirm() {
                doStopLive();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onStartLiveSuccess() {
        // The buttons switch only if a start is still pending; if resetStopState ran first, the
        // success is not shown. The analytics event is recorded in both cases.
        if (mIsStart) {
            ivLiveStart.setVisibility(View.GONE);
            ivLiveStop.setVisibility(View.VISIBLE);
            showLiveStatusTip(getString(R.string.start_live_success));
            mIsLiving = true;
        }
        MobclickAgent.onEvent(this,"startLive");
    }

    @Override
    public void onStartLiveFail(String msg) {
        resetStopState();
        showLiveStatusTip(getString(R.string.start_live_fail));
    }

    public void resetStopState() {
        ivLiveStart.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the stop button's space in the layout while the start button is shown
        // again.
        ivLiveStop.setVisibility(View.INVISIBLE);
        mIsLiving = false;
        mIsStart = false;
    }

    @Override
    public void onStopLiveSuccess() {
        resetStopState();
        showLiveStatusTip(getString(R.string.stop_live));
        //检查并上传课程资源
        toUploadCourseRes();

        MobclickAgent.onEvent(this,"stopLive");
    }

    public void toUploadCourseRes() {
        // The network status is read as 0 for no connection and 1 for wifi; any other value takes
        // the mobile branch.
        int networkState = NetworkUtils.getConnectivityStatus(this);
        //#no network#
        if (TextUtils.isEmpty(liveCourse.courseId) || networkState == 0)
            return;
        //#allow auto upload & wifi state#
        if (SettingManager.isOpenUploadAutoFunction() && networkState == 1) {
            VODResServiceManager.upload(liveCourse.courseId);

        } else {
            //显示其他弹出框
            String tip = "";
            switch (networkState) {
                case 1:
                    tip = getString(R.string.upload_tip_wifi);
                    break;
                default:
                    tip = getString(R.string.upload_tip_mobile);
                    break;
            }
            DialogFactory.showConfirmDialog(getFragmentManager(),
                    getString(R.string.tip),
                    tip,
                    getString(R.string.upload_cancel),
                    getString(R.string.upload_confirm),
                    new ConfirmDialogFragment.IConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            VODResServiceManager.upload(liveCourse.courseId);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        if (event == null)
            return;
        // Only events whose type equals this resource id update the online count; all other events
        // are ignored.
        if (event.getType() == R.color.abc_tint_edittext) {
            updataOnlineMemberNum(event.getData());
        }
    }

    /**
     * 更新在线人数
     */
    private void updataOnlineMemberNum(Object num) {
        tvOnlineMember.setText("在线 " + num + " 人");
    }

    @Override
    public void onStopLiveFail(String msg) {
        showLiveStatusTip(getString(R.string.stop_live_fail));
    }

    @Override
    public void onKickZhubo() {
        // Stops the stream first if a start is pending; the alert's confirm then logs the user out
        // and exits the app.
        if (mIsStart)
            doStopLive();

        DialogFactory.showAlertDialog(getFragmentManager(), "", "你已被管理员踢下线！", false, new AlertDialogFragment.IAlertDialogListener() {
            @Override
            public void onConfirm() {
                UserManager.getInstance().logout(LifeActivity.this);
                appExit();
            }
        });
    }

    @Override
    public void onStreamOpenSuccess() {

    }

    @Override
    public void onStreamOpenFail() {
        Toast.makeText(this, "推流失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStreamReconnecting() {

    }

    @Override
    public void onStreamReconnectSuccess() {

    }

    @Override
    public void onStreamReconnectFail() {

    }

    @Override
    public void onStreamCloseSuccess() {
    }

    @Override
    public void onStreamCloseFail() {
    }

    @Override
    public void onStreamWritFail() {
        Toast.makeText(this, "关闭推流失败", Toast.LENGTH_SHORT).show();
    }


    public void doStopLive() {
        // The stopping tip stays until a stop callback replaces it through showLiveStatusTip,
        // which hides it 1.5 seconds later.
        tvStartOrStopLiveTip.setText(R.string.stopping_live);
        tvStartOrStopLiveTip.setVisibility(View.VISIBLE);
        mLiveInPresenterImpl.stopLive();
    }

    public void goonStartLive() {
        // mIsStart is set before the presenter starts so that onStartLiveSuccess sees the pending
        // start when it arrives.
        mIsStart = true;
        //暂停所有预约视频
        VODResServiceManager.pauseAll();
        tvStartOrStopLiveTip.setText(R.string.starting_live);
        tvStartOrStopLiveTip.setVisibility(View.VISIBLE);
        mLiveInPresenterImpl.startLive();
    }

    /**
     * 发送聊天消息
     */
    public void sendMessage(String msg) {
        try {
            // Any Throwable from the presenter is logged and shown as a send failure; reported
            // send failures arrive through sendMessageFail.
            chatPresenter.sendMessage(msg, this);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            sendMessageFail(-1, "发送失败");
        }
    }

    @Override
    public void onBackPressed() {
        if (mIsStart) {
            // Skips the alert once the activity is finishing or destroyed; while a start is
            // pending, the back button only warns and never leaves.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            DialogFactory.showAlertDialog(getFragmentManager(), "", getResources().getString(R.string.liveing_not_exit), null);
            return;
        }

        DialogFactory.showConfirmDialog(getFragmentManager(), getString(R.string.exit_live), new ConfirmDialogFragment.IConfirmDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is called with no null check, so it relies on init having run.
        mLiveInPresenterImpl.onResume();
        getWindow().getDecorView().getRootView().setKeepScreenOn(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending bar auto-hide and lets the screen sleep while the activity is in the
        // background.
        getWindow().getDecorView().getRootView().removeCallbacks(hideOperateBarLayoutRunable);
        getWindow().getDecorView().getRootView().setKeepScreenOn(false);
        mLiveInPresenterImpl.onPause();
    }

    @Override
    protected void onDestroy() {
        //没有课程信息时提前结束，此时尚未初始化
        if (memberJoinAnimManager != null)
            memberJoinAnimManager.release();
        if (mLiveInPresenterImpl != null)
            mLiveInPresenterImpl.onDestroy();
        if (chatPresenter != null)
            chatPresenter.destroy();
        if (memberPresenter != null)
            memberPresenter.destroy();
        super.onDestroy();
    }


    static class DenifitionAdapter extends BaseChoiceViewAdapter<String> {

        public DenifitionAdapter(Context context, List<String> dataList) {
            super(context, R.layout.item_life_denifition, dataList, false);
            setCancleSelect(false);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String denifition = dataList.get(position);
            TextView tvDenition = holder.getView(R.id.tv_dinifition);
            tvDenition.setText(denifition);
            // The first selected index is highlighted, or entry 0 when nothing is selected, which
            // matches the label's initial definition.
            int index = selectedIndexs.isEmpty() ? 0 : selectedIndexs.get(0);
            tvDenition.setTextColor(index == position ? Color.parseColor("#23FFFF") : context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onUpdateChatList(List<ChatBean> list, int totalNum) {
        // Empty or null updates are ignored, so the current list stays visible. Otherwise the
        // local copy is replaced and scrolled to the newest message.
        if (list == null || list.isEmpty())
            return;
        chatBeanList.clear();
        chatBeanList.addAll(list);
        if (rvSimpleChat != null) {
            simpleChatAdapter.setDataList(chatBeanList);
            ((LinearLayoutManager) rvSimpleChat.getLayoutManager()).scrollToPositionWithOffset(chatBeanList.size() - 1, 0);
        }
    }

    @Override
    public void onChatMessage(String s) {
    }

    @Override
    public void sendMessageFail(int i, String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSendMessageSuccess() {

    }

    @Override
    public void onMemerTotal(int i) {

    }

    @Override
    public void onMemberJoin(MemberInfoBean info) {
        // Members with role "spadmin" join without the entry animation.
        if (memberJoinAnimManager != null && info!=null&& !TextUtils.equals(info.role,"spadmin"))
            memberJoinAnimManager.memberJoin(info);
    }

    @Override
    public void onMemberLeave(MemberInfoBean info) {

    }

    static class SimpleChatAdapter extends BaseChoiceViewAdapter<ChatBean> {

        public SimpleChatAdapter(Context context, List<ChatBean> dataList) {
            super(context, R.layout.item_life_chat, dataList, false);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ChatBean chatBean = dataList.get(position);
            TextView tvName = holder.getView(R.id.tv_name);
            ImageView ivAvator = holder.getView(R.id.iv_avator);
            TextView tvMsg = holder.getView(R.id.tv_content);
            //圆形头像
            RequestOptions myOptions = new RequestOptions()
                    .circleCrop();
            // Avatars are loaded with a circle crop; the message text is turned into a string with
            // emoticons, and an empty message clears the view.
            Glide.with(context).setDefaultRequestOptions(myOptions).load(chatBean.avatar).into(ivAvator);
            tvName.setText(chatBean.nickname);

            String msgContent = chatBean.msg;
            if (!TextUtils.isEmpty(msgContent)) {
                tvMsg.setText(EmoticonUtils.getExpressionString(context, msgContent, "mipmap"));
            } else {
                tvMsg.setText("");
            }

        }

    }

    private void initChatSoftDialog() {
        if (inputTextMsgDialog == null) {
            inputTextMsgDialog =
                    new InputTextMsgDialog(this, R.style.InputDialog);
            inputTextMsgDialog.setOnTextSendListener(this);
            inputTextMsgDialog.setCancelable(true);
        }
    }

    @Override
    public void onChatMessageSend(String msg) {
        sendMessage(msg);
    }
}
