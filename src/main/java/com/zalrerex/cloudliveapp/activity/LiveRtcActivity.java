/*
 * Runs the host screen of a live course. The screen starts and stops the broadcast, opens and
 * closes co-hosting (RTC), shows participant video tiles, and drives a paged whiteboard with a
 * thumbnail strip. onCreate binds views and injects liveCourse from the intent, and finishes at
 * once if that course is absent. It then builds the adapters, the RTC presenter, the whiteboard
 * presenter and the popup managers, in that order, because the managers are constructed with the
 * presenters. Presenter callbacks and EventBus events come back into this activity. The activity
 * keeps mIsLiving and mIsRtcOpen in step with the selected state of the live and RTC icons, and
 * keeps mVideoMap alongside the video adapter's tiles. Each user-initiated start or stop goes
 * through a confirm dialog first.
 */
package com.zalrerex.cloudliveapp.activity;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.entity.Event;
import com.zalrerex.cloudliveapp.entity.VideoStatusData;
import com.zalrerex.cloudliveapp.manager.ChatPopManager;
import com.zalrerex.cloudliveapp.manager.ColorViewPopManager;
import com.zalrerex.cloudliveapp.manager.DocumentPopManager;
import com.zalrerex.cloudliveapp.manager.DrawAndStrokePopManager;
import com.zalrerex.cloudliveapp.manager.UserListPopManager;
import com.zalrerex.cloudliveapp.utils.ToastUtils;
import com.zalrerex.cloudliveapp.view.HorizontalScrollListView;
import com.zalrerex.cloudliveapp.view.SectorLayout;
import com.zalrerex.cloudliveapp.view.TipPop;
import com.zalrerex.cloudliveapp.view.adapter.AdvBaseAdapter;
import com.zalrerex.cloudliveapp.view.adapter.VideoAdapter;
import com.zalrerex.cloudliveapp.view.dialog.AlertDialogFragment;
import com.zalrerex.cloudliveapp.view.dialog.ConfirmDialogFragment;
import com.zalrerex.cloudliveapp.view.dialog.DialogFactory;
import com.zalrerex.cloudlivepublish.interfaces.IFileTransfer;
import com.zalrerex.cloudlivepublish.interfaces.ILive;
import com.zalrerex.cloudlivepublish.interfaces.ILiveRtc;
import com.zalrerex.cloudlivepublish.interfaces.IWhiteBoard;
import com.zalrerex.cloudlivepublish.interfaces.OnLiveDurationListener;
import com.zalrerex.cloudlivepublish.interfaces.OnWhiteboardRecoverListener;
import com.zalrerex.cloudlivepublish.model.LiveInfo;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;
import com.zalrerex.cloudlivepublish.model.bean.RtcApplyEntity;
import com.zalrerex.cloudlivepublish.presenter.UserManager;
import com.zalrerex.cloudlivepublish.rtc.LiveRtcPresenterImpl;
import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;
import com.zalrerex.cloudlivepublish.rtc.interfaces.Callback;
import com.zalrerex.cloudlivepublish.rtc.interfaces.OnRtcErrorListener;
import com.zalrerex.cloudlivepublish.rtc.interfaces.OnRtcMediaStatusListener;
import com.zalrerex.cloudlivepublish.rtc.interfaces.OnRtcMemberListener;
import com.zalrerex.cloudlivepublish.rtc.interfaces.OnRtcStatusListener;
import com.zalrerex.cloudlivepublish.whiteboard.OnWhiteboardPowerListenter;
import com.zalrerex.cloudlivepublish.whiteboard.WhiteBoardPresenterImpl;
import com.zalrerex.common.utils.DensityUtils;
import com.zalrerex.common.utils.LogUtils;
import com.zalrerex.common.utils.TimeUtils;
import com.zalrerex.whiteboard.listener.OnPageChangeListener;
import com.zalrerex.whiteboard.model.PageBean;
import com.zalrerex.whiteboard.model.PageDetailsBean;
import com.zalrerex.whiteboard.view.CloudWhiteBoardView;
import com.zalrerex.widget.ColorView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Implements the presenter listener interfaces itself; init registers this same instance with each
 * setter, so presenter results arrive as calls to the methods below.
 */
public class LiveRtcActivity extends StatusBarActivity implements OnRtcMemberListener,
        ILive.LiveListener, OnRtcMediaStatusListener, IFileTransfer.LoadDocDataCallback,
        OnRtcStatusListener, OnWhiteboardPowerListenter, OnRtcErrorListener, OnLiveDurationListener, OnWhiteboardRecoverListener, OnPageChangeListener {

    //传递直播间ExternCourse参数key
    public static final String EXTER_COURSE = "exter_course";
    /**
     * Set by ARouter.getInstance().inject in onCreate from the intent extra keyed by EXTER_COURSE;
     * when it stays null the activity finishes before any presenter is built.
     */
    @Autowired(name = EXTER_COURSE)
    CourseBean liveCourse;
    /**
     * Whiteboard view handed to the whiteboard presenter; also the anchor for the chat, user list,
     * document and load-tip popups, and its width sizes every thumbnail.
     */
    @BindView(R.id.ppt_container)
    CloudWhiteBoardView pptContainer;
    /**
     * Vertical list of participant video tiles; initVideoAdapter fixes its width to a third of the
     * screen height.
     */
    @BindView(R.id.video_container)
    RecyclerView videoContainer;
    @BindView(R.id.chat_iv)
    ImageView chatIV;
    @BindView(R.id.living_iv)
    ImageView livingIV;
    @BindView(R.id.rtc_iv)
    ImageView rtcIV;
    @BindView(R.id.user_list_iv)
    ImageView userListIV;
    @BindView(R.id.sector_layout_eraser_iv)
    ImageView eraserIV;
    /**
     * Shows elapsed live time from onTime; made visible in onStartLiveSuccess, then cleared and
     * hidden in onStopLiveSuccess.
     */
    @BindView(R.id.play_total_time_tv)
    TextView playTotalTimeTv;
    @BindView(R.id.title_tv)
    TextView titleTV;

    /**
     * Shown while onNetworkChange reports state 0 and hidden on any other state.
     */
    @BindView(R.id.bad_net_status_layout)
    LinearLayout badNetStatusLayout;
    @BindView(R.id.controll_container)
    LinearLayout controllContainer;
    @BindView(R.id.title_bar_container)
    RelativeLayout titlebarContainer;
    /**
     * Sector menu of draw tools; its enable and disable callbacks lock or free whiteboard
     * scrolling and rotate paintIV.
     */
    @BindView(R.id.paint_sl)
    SectorLayout paintSL;
    @BindView(R.id.paint_iv)
    ImageView paintIV;

    @BindView(R.id.cmd_iv)
    ImageView cmdIV;
    @BindView(R.id.color_cv)
    ColorView colorCV;
    @BindView(R.id.stroke_cv)
    ColorView strokeCV;
    /**
     * Shows current/total page as zero-padded numbers; tapping it opens the thumbnail strip.
     */
    @BindView(R.id.tv_page_label)
    TextView tvPageLabel;
    /**
     * Thumbnail strip, opened from the page label and set INVISIBLE by hideThumbLayout; its height
     * is reset each time a thumbnail is bound.
     */
    @BindView(R.id.ll_thumb_list_layout)
    LinearLayout llThumbListLayout;
    @BindView(R.id.iv_pre_page)
    ImageView ivPrePage;
    @BindView(R.id.iv_next_page)
    ImageView ivNextPage;
    /**
     * Prompt to add a blank board; shown when recovery finds no data, hidden once a board is added
     * or page data is refreshed.
     */
    @BindView(R.id.add_whiteboard_fl)
    FrameLayout addWhiteboardFL;
    @BindView(R.id.lv_thumb_image)
    HorizontalScrollListView lvThumbImage;
    /**
     * Toggled opposite to the thumbnail strip: hidden when the strip opens, shown again when it
     * closes.
     */
    @BindView(R.id.rl_load_tip)
    RelativeLayout rlLoadTip;
    @BindView(R.id.activity_live_room_start_stop_tv)
    TextView tvStartOrStopLiveTip;

    /**
     * Background colour given to boards added from the add-whiteboard prompt.
     */
    private static int DEFAULT_WHITBOARD_COLOR = Color.parseColor("#EEEEEE");
    private Unbinder unbinder;
    /**
     * Binds mPageInfoList; created in initView before updateData, gotoPage or the page label can
     * call notifyDataSetChanged on it.
     */
    private AdvBaseAdapter mThumbAdapter;

    /**
     * Tracks the eraser toggle; tapping the cmd, colour or stroke tool clears it through
     * resetDrawCmd before opening that tool's popup.
     */
    private boolean eraserIsSelect = false;
    VideoAdapter videoAdapter;
    /**
     * Video tiles keyed by user Xid; a concurrent map whose entries are put and removed alongside
     * the matching videoAdapter items.
     */
    private Map<Integer, VideoStatusData> mVideoMap = new ConcurrentHashMap<>();
    /**
     * Pads page numbers for the label; created in init.
     */
    private DecimalFormat df;
    /**
     * Set true only in onStartLiveSuccess and false only in resetState; gates the RTC button, back
     * navigation and the network prompts.
     */
    private boolean mIsLiving = false;
    /**
     * True after a successful open or when LiveInfo reports RTC already open at start; false after
     * a successful close or resetState.
     */
    private boolean mIsRtcOpen = false;
    private UserListPopManager userListPopManager;
    private DrawAndStrokePopManager mDrawAndStrokePopManager;
    private IWhiteBoard.WhiteBoardPresenter mWhiteBoardPresenter;
    private ILiveRtc.LivePresenter mLiveRtcPresenterImpl;
    private DocumentPopManager mDocumentPopManager;
    private ChatPopManager chatPopManager;
    private ColorViewPopManager mColorViewPopManager;
    private QBadgeView qBadgeView;
    private QBadgeView userListRedPoint;
    private boolean isTitleBarShow = true;

    private RtcUserEntity userEntity;
    private List<PageBean> mPageInfoList = new ArrayList<>();
    private TipPop loadDocTipsPopupWindow;
    /**
     * RTC applications received while the user list popup was hidden; shown on the user-list badge
     * and zeroed when the list is opened.
     */
    private int redApplyNum = 0;
    private boolean isShow = false;
    /**
     * Main-thread handler for the delayed UI refreshes and tip hiding; onDestroy removes
     * everything still queued on it.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView; together with the flags this gives
        // a title-less full-screen window that keeps the screen on.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_rtc);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Views are bound before initView uses them, and injection must run before the liveCourse
        // null check reads the field.
        unbinder = ButterKnife.bind(this);
        ARouter.getInstance().inject(this);
        // Returning here leaves the presenter and managers null, so onResume and onDestroy rely on
        // their null checks.
        if (liveCourse == null) {
            Toast.makeText(this, getResources().getString(R.string.not_course_live), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Order matters: init creates both presenters that initManager passes to the managers, and
        // initEvent's callbacks use the whiteboard presenter.
        initView();
        init();
        initManager();
        initEvent();
    }

    private void initManager() {
        // The colour and draw/stroke popups receive the whiteboard presenter and the user list
        // popup the RTC presenter, so these must be created after init.
        mColorViewPopManager = new ColorViewPopManager(this, mWhiteBoardPresenter);
        mDrawAndStrokePopManager = new DrawAndStrokePopManager(this, mWhiteBoardPresenter);
        userListPopManager = new UserListPopManager(this, mLiveRtcPresenterImpl);
        mDocumentPopManager = new DocumentPopManager(this);
        chatPopManager = new ChatPopManager(this);
        // Unread badge on the chat icon, handed to the chat popup manager; opening chat sets its
        // number to 0.
        qBadgeView = new QBadgeView(this);
        qBadgeView.bindTarget(chatIV);
        qBadgeView.setGravityOffset(5, true);
        chatPopManager.addRedView(qBadgeView);

        // Badge for pending RTC applications on the user-list icon; onApply raises its number, and
        // opening the list hides it.
        userListRedPoint = new QBadgeView(this);
        userListRedPoint.bindTarget(userListIV);
        userListRedPoint.setBadgeGravity(Gravity.TOP | Gravity.END);
        userListRedPoint.setGravityOffset(-3, true);
        userListRedPoint.setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
            @Override
            public void onDragStateChanged(int dragState, Badge badge, View targetView) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when onCreate finished early for a missing course.
        if (mLiveRtcPresenterImpl != null) {
            mLiveRtcPresenterImpl.onResume();
        }
    }

    private void initView() {
        initVideoAdapter();
        initThumbAdapter();
    }

    private void initThumbAdapter() {
        mThumbAdapter = getThumbAdapter();
        lvThumbImage.setAdapter(mThumbAdapter);
    }

    private void initVideoAdapter() {
        // Derives the column width from the screen height, e.g. a height of 1080 px gives a 360 px
        // wide video column.
        int videoViewWidth = DensityUtils.getScreenHeight(this) / 3;
        videoContainer.setLayoutParams(new LinearLayout.LayoutParams(videoViewWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        // Starts with no items; tiles are added later through addItem. Stable ids let the
        // RecyclerView match tile views to items across updates.
        videoAdapter = new VideoAdapter(this, null);
        videoAdapter.setHasStableIds(true);
        videoContainer.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        videoContainer.setAdapter(videoAdapter);
        videoContainer.setHasFixedSize(true);
    }

    private void initEvent() {
        lvThumbImage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions are zero-based like getCurrentPage; tapping the page already shown
                // only closes the strip, any other position switches page first and then closes
                // it.
                if (mWhiteBoardPresenter.getCurrentPage() == position) {
                    hideThumbLayout();
                    return;
                }
                gotoPage(position);
                hideThumbLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Enabling drawing stops whiteboard scrolling so touches draw instead of scroll, and
        // rotates the pen icon from 45 to 0 degrees; disabling reverses both.
        paintSL.setOnDrawEnableListener(new SectorLayout.OnDrawEnableListener() {
            @Override
            public void enable() {
                if (mWhiteBoardPresenter != null) {
                    mWhiteBoardPresenter.setScrollable(false);
                }
                rotate(paintIV, 45, 0);
            }

            @Override
            public void disable() {
                if (mWhiteBoardPresenter != null) {
                    mWhiteBoardPresenter.setScrollable(true);
                }
                rotate(paintIV, 0, 45);
            }
        });
        paintSL.open();
    }

    /**
     * Plays a single one-second rotation of view from start to end degrees; each call builds a new
     * animator.
     */
    private void rotate(View view, float start, float end) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", start, end);
        animator.setRepeatCount(0);
        animator.setDuration(1000);
        animator.start();
    }

    private void init() {
        // The presenter is given this activity for both constructor arguments; each setter then
        // registers the same instance for one callback interface.
        mLiveRtcPresenterImpl = new LiveRtcPresenterImpl(this, this);
        mLiveRtcPresenterImpl.setLiveListener(this);
        mLiveRtcPresenterImpl.setRtcMediaStatusListener(this);
        mLiveRtcPresenterImpl.setRtcStatusListener(this);
        mLiveRtcPresenterImpl.setWhiteboardPowerListener(this);
        mLiveRtcPresenterImpl.setRtcErrorListener(this);
        mLiveRtcPresenterImpl.setLiveDurationListener(this);
        mLiveRtcPresenterImpl.setWhiteboardRecoverListener(this);

        // The whiteboard presenter draws into pptContainer and reports page changes here; it is
        // then handed to the RTC presenter so both work on the same board.
        mWhiteBoardPresenter = new WhiteBoardPresenterImpl();
        mWhiteBoardPresenter.setWhiteboardView(pptContainer);
        mWhiteBoardPresenter.setOnPageChangeListener(this);
        mLiveRtcPresenterImpl.setWhiteBoardPresenter(mWhiteBoardPresenter);

        // The pattern pads to at least two digits, e.g. 3 becomes "03" and 12 stays "12".
        df = new DecimalFormat("#00");
    }

    /**
     * Single click handler for all listed ids; ButterKnife wires it to each bound view.
     */
    @OnClick({R.id.living_iv, R.id.iv_pre_page,
            R.id.iv_next_page, R.id.rtc_iv, R.id.chat_iv, R.id.user_list_iv, R.id.document_iv,
            R.id.sector_layout_cmd_iv, R.id.sector_layout_color_cv, R.id.sector_layout_eraser_iv,
            R.id.sector_layout_stroke_cv, R.id.tv_page_label, R.id.activity_rtc_back_rl,
            R.id.ppt_container, R.id.ppt_fl_layout, R.id.add_whiteboard_tv})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_rtc_back_rl:
                onBackPressed();
                break;
            case R.id.living_iv:
                if (mIsLiving) {
                    stopLive();
                } else {
                    startLive();
                }
                break;
            case R.id.user_list_iv:
                // Other popups are hidden first; the application badge is cleared only when show
                // left the list visible.
                if (userListPopManager == null) return;
                resetPopStatus(2);
                userListPopManager.show(pptContainer);
                if (userListPopManager.isShow()) {
                    redApplyNum = 0;
                    userListRedPoint.hide(true);
                }
                break;
            case R.id.chat_iv:
                if (chatPopManager == null) return;
                resetPopStatus(3);
                // Zeroes the unread chat badge before the chat popup opens.
                qBadgeView.setBadgeNumber(0);
                chatPopManager.show(pptContainer);
                break;
            case R.id.document_iv:
                if (mDocumentPopManager == null) return;
                resetPopStatus(1);
                mDocumentPopManager.show(pptContainer);
                break;
            case R.id.rtc_iv:
                // RTC can only be toggled while live; openRtc repeats the same check before its
                // dialog.
                if (!mIsLiving) {
                    Toast.makeText(this, "直播未开始", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mIsRtcOpen) {
                    closeRtc();
                } else {
                    openRtc();
                }
                break;
            case R.id.sector_layout_cmd_iv://指令
                // The cmd, colour and stroke tools each switch eraser mode off first, keeping the
                // flag, icon and popup manager in step.
                if (eraserIsSelect) {//如果当前已选中擦除
                    resetDrawCmd();
                }
                // The draw/stroke popup is shared: the cmd tool sets type 0 and the stroke tool
                // type 1, both anchored at strokeCV.
                mDrawAndStrokePopManager.setShowType(0);
                mDrawAndStrokePopManager.show(strokeCV);
                break;
            case R.id.sector_layout_color_cv://自定义颜色及颜色选择框
                if (eraserIsSelect) {//如果当前已选中擦除
                    resetDrawCmd();
                }
                mColorViewPopManager.show(strokeCV);
                break;
            case R.id.sector_layout_eraser_iv:
                // Toggles the eraser and mirrors the new value on the icon and in the popup
                // manager.
                eraserIsSelect = !eraserIsSelect;
                eraserIV.setSelected(eraserIsSelect);
                mDrawAndStrokePopManager.setEraser(eraserIsSelect);
                break;
            case R.id.sector_layout_stroke_cv://笔画及笔画选择框
                if (eraserIsSelect) {//如果当前已选中擦除
                    resetDrawCmd();
                }
                mDrawAndStrokePopManager.setShowType(1);
                mDrawAndStrokePopManager.show(strokeCV);
                break;
            case R.id.iv_pre_page:
                prePage();
                break;
            case R.id.iv_next_page:
                nextPage();
                break;
            case R.id.tv_page_label:
                // Rebinds thumbnails before the strip appears so the current-page highlight
                // matches, and hides the load tip in its place.
                mThumbAdapter.notifyDataSetChanged();
                rlLoadTip.setVisibility(View.GONE);
                llThumbListLayout.setVisibility(View.VISIBLE);
                break;
            // Tapping the board or its frame closes the strip and all popups, then toggles the
            // title bar, controls and draw menu together.
            case R.id.ppt_container:
            case R.id.ppt_fl_layout:
                hideThumbLayout();
                resetPopStatus();
                isTitleBarShow = !isTitleBarShow;
                swapTitleBarAndOperatorLayout(isTitleBarShow);
                break;
            case R.id.add_whiteboard_tv:
                if (mWhiteBoardPresenter != null) {
                    // Adds a board in DEFAULT_WHITBOARD_COLOR; the prompt is hidden only when a
                    // presenter exists.
                    mWhiteBoardPresenter.addWhiteBoard(DEFAULT_WHITBOARD_COLOR, true);
                    addWhiteboardFL.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void resetPopStatus() {
        resetPopStatus(0);
    }

    //隐藏除当前弹窗外的其他弹窗，0为全部隐藏
    private void resetPopStatus(int openingPop) {
        if (openingPop == 1) {
            chatPopManager.setIsShow(false);
            userListPopManager.setIsShow(false);
        } else if (openingPop == 2) {
            chatPopManager.setIsShow(false);
            mDocumentPopManager.setIsShow(false);
        } else if (openingPop == 3) {
            mDocumentPopManager.setIsShow(false);
            userListPopManager.setIsShow(false);
        } else {
            chatPopManager.setIsShow(false);
            mDocumentPopManager.setIsShow(false);
            userListPopManager.setIsShow(false);
        }
    }


    /**
     * Handles the document-loaded event: appends the pages, schedules the thumbnail and label
     * refresh after 1000 ms and closes the load tip; a null document is ignored.
     */
    private void addPageData(DocDetailBean docBean) {
        if (docBean == null) return;
        mWhiteBoardPresenter.addPageDatas(docBean, true, false);
        updateData(1000);
        hideLoadDocTips();
    }


    /**
     * 跳转到下一页
     */
    private void nextPage() {
        // The label and strip are refreshed only when the presenter reports that the page actually
        // changed.
        if (mWhiteBoardPresenter.nextPage()) {
            refreshPagerIndex();
        }
    }

    /**
     * 跳转到上一页
     */
    private void prePage() {
        if (mWhiteBoardPresenter.prePage()) {
            refreshPagerIndex();
        }
    }

    /**
     * Converts the zero-based page to one-based for display and scrolls the strip by a quarter of
     * (screen width minus 24 px) per page. With a 1920 px width and page index 2, currentPage
     * becomes 3, the step is 1896/4 = 474 and the strip scrolls 474*2 = 948 px; the label reads
     * "03/" plus the padded total.
     */
    private void refreshPagerIndex() {
        int currentPage = mWhiteBoardPresenter.getCurrentPage();
        currentPage += 1;
        lvThumbImage.scrollTo((DensityUtils.getScreenWidth(this) - 24) / 4 * (currentPage > 0 ? currentPage - 1 : 0));
        tvPageLabel.setText(df.format(currentPage) + "/" + df.format(mWhiteBoardPresenter.getTotalPage()));
    }

    /**
     * 跳转到指定页
     *
     * @param toPage 目标页
     */

    private void gotoPage(int toPage) {
        // Moves the board, then updates the label and strip and rebinds thumbnails so the
        // highlight follows the new page.
        mWhiteBoardPresenter.gotoPage(toPage);
        refreshPagerIndex();
        mThumbAdapter.notifyDataSetChanged();
    }

    /**
     * EventBus事件回调
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventCallback(Event event) {
        // Runs on the main thread. Event types are matched against resource ids, and each branch
        // casts getData to the type it expects, so a payload of another type throws
        // ClassCastException; unmatched types are ignored.
        if (event == null) return;
        switch (event.getType()) {
            case R.color.abc_primary_text_disable_only_material_dark:
                // The ring width is the complement of the value sent, e.g. 0.25 gives 0.75.
                strokeCV.setCheckedRingWidthPercent(1 - (float) event.getData());
                break;
            case R.color.abc_hint_foreground_material_light:
                colorCV.setColor(((Integer) event.getData()));
                break;
            case R.color.abc_input_method_navigation_guard:
                cmdIV.setBackgroundResource(((Integer) event.getData()));
                break;
            case R.color.abc_primary_text_disable_only_material_light://加载文档成功，设置文档数据
                addPageData((DocDetailBean) event.getData());
                break;
            case R.color.abc_tint_btn_checkable:
                // Adds a placeholder tile for a user whose video is not yet up.
                addLoadingVideoView(((RtcUserEntity) event.getData()));
                break;
        }
    }

    //重置涂画指令按钮的状态
    private void resetDrawCmd() {
        // Null checks let this run before the manager or view exist.
        if (mDrawAndStrokePopManager != null) mDrawAndStrokePopManager.setEraser(false);
        if (eraserIV != null) eraserIV.setSelected(false);
        eraserIsSelect = false;
    }

    /**
     * 开始直播
     */
    public void startLive() {
        // End time is in milliseconds; once it has passed, the course counts as ended and nothing
        // starts.
        if (liveCourse.getLongEndTime() <= System.currentTimeMillis()) {
            Toast.makeText(this, getString(R.string.course_is_end), Toast.LENGTH_SHORT).show();
            return;
        }
        // Starting needs confirmation; cancel does nothing.
        DialogFactory.showConfirmDialog(getFragmentManager(), getString(R.string.start_live_tip), new ConfirmDialogFragment.IConfirmDialogListener() {
            @Override
            public void onConfirm() {
                goonStartLive();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 开始直播
     */
    public void goonStartLive() {
        // The live icon is selected before the request; onStartLiveFail clears it again through
        // resetState.
        livingIV.setSelected(true);
        if (mLiveRtcPresenterImpl == null) return;
        // The outcome arrives in onStartLiveSuccess or onStartLiveFail.
        mLiveRtcPresenterImpl.startLive();
    }

    /**
     * 停止直播
     */
    private void stopLive() {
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

    private void doStopLive() {
        if (mLiveRtcPresenterImpl == null) return;
        // The outcome arrives in onStopLiveSuccess or onStopLiveFail; state changes only there.
        mLiveRtcPresenterImpl.stopLive();

    }


    /**
     * 开启RTC
     */
    private void openRtc() {
        // Checked here as well although onClick already tests mIsLiving before calling.
        if (!mIsLiving) {
            Toast.makeText(this, "直播未开始!", Toast.LENGTH_LONG).show();
            return;
        }
        DialogFactory.showConfirmDialog(getFragmentManager(), getString(R.string.start_rtc_tip), new ConfirmDialogFragment.IConfirmDialogListener() {
            @Override
            public void onConfirm() {
                doOpenRtc();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void doOpenRtc() {
        if (mLiveRtcPresenterImpl == null) return;
        // Nothing changes until the callback answers; success sets the flag and icon, failure only
        // shows the message.
        mLiveRtcPresenterImpl.openRtc(new Callback<String>() {
            @Override
            public void success(String s) {
                // State changes only on success; a failed open leaves flag and icon untouched and
                // shows the message.
                mIsRtcOpen = true;
                rtcIV.setSelected(true);
            }

            @Override
            public void failed(String s) {
                ToastUtils.show(LiveRtcActivity.this, s);
            }
        });
    }

    private void closeRtc() {
        DialogFactory.showConfirmDialog(getFragmentManager(), getString(R.string.stop_rtc_tip), new ConfirmDialogFragment.IConfirmDialogListener() {
            @Override
            public void onConfirm() {
                doCloseRtc();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void doCloseRtc() {
        if (mLiveRtcPresenterImpl == null) return;
        mLiveRtcPresenterImpl.closeRtc(new Callback<String>() {
            @Override
            public void success(String s) {
                // On close, the flag and icon reset, tiles are cleared through clearRtcData and
                // the user list popup is told RTC stopped.
                mIsRtcOpen = false;
                rtcIV.setSelected(false);
                clearRtcData();
                if (userListPopManager != null) {
                    userListPopManager.stopRtc();
                }
            }

            @Override
            public void failed(String s) {
                ToastUtils.show(LiveRtcActivity.this, s);
            }
        });
    }

    //清理Rtc数据包括已经上麦的和正在上麦的
    private void clearRtcData() {
        // Does nothing unless more than one tile exists. It keeps the entry stored under key 1,
        // empties the map, puts that entry back under its own Xid and passes it to
        // videoAdapter.close; with no entry under 1 the map ends up empty.
        if (mVideoMap != null && mVideoMap.size() > 1) {
            VideoStatusData host = mVideoMap.get(1);
            mVideoMap.clear();
            if (host != null) {
                mVideoMap.put(host.getXid(), host);
                videoAdapter.close(host);
            }
        }
    }

    @Override
    public void onKick(RtcUserEntity userEntity) {
        // The tile leaves the map and the adapter together, then the user list records the kick.
        videoAdapter.removeItem(mVideoMap.remove(userEntity.getXid()));
        if (userListPopManager != null) userListPopManager.kick(userEntity);
    }

    @Override
    public void onUp(RtcUserEntity userEntity, View videoView) {
        // The presenter supplies the user's video view, which addUpData wraps into a tile.
        addUpData(userEntity, videoView);
        if (userListPopManager != null) userListPopManager.up(userEntity);
    }

    @Override
    public void onDown(RtcUserEntity userEntity) {
        videoAdapter.removeItem(mVideoMap.remove(userEntity.getXid()));
        if (userListPopManager != null) {
            userListPopManager.down(userEntity);
        }
    }

    @Override
    public void onOffline(RtcUserEntity userInfo, final int reason) {
        // Checks for a tile first, so an offline user without one only updates the user list
        // popup.
        if (mVideoMap != null && mVideoMap.containsKey(userInfo.getXid())) {
            VideoStatusData videoStatusData = mVideoMap.remove(userInfo.getXid());
            videoAdapter.removeItem(videoStatusData);
        }
        if (userListPopManager != null) userListPopManager.offline(userInfo);
    }

    @Override
    public void onApply(RtcApplyEntity applyMsg) {
        if (userListPopManager != null) {
            // Converts the application into a user entity for the list; the badge counts it only
            // while the list is hidden, e.g. three applications while closed show 3.
            userListPopManager.apply(TransferRtcUserEntityUtils.transfer(applyMsg));
        }
        if (!userListPopManager.isShow()) {
            redApplyNum++;
            userListRedPoint.setBadgeNumber(redApplyNum);
        }
    }

    @Override
    public void onCancle(RtcApplyEntity cancelApplyMsg) {
        if (userListPopManager != null)
            userListPopManager.cancle(TransferRtcUserEntityUtils.transfer(cancelApplyMsg));
    }

    @Override
    public void onVideoClose(RtcUserEntity userInfo) {
        // Open and close share one refresh; only the part passed differs among VIDEO, AUDIO and
        // PAINT.
        updateItemOfPart(VideoAdapter.VIDEO, userInfo);
    }

    @Override
    public void onVideoOpen(RtcUserEntity userInfo) {
        updateItemOfPart(VideoAdapter.VIDEO, userInfo);
    }

    @Override
    public void onAudioOpen(RtcUserEntity userInfo) {
        updateItemOfPart(VideoAdapter.AUDIO, userInfo);
    }

    @Override
    public void onAudioClose(RtcUserEntity userInfo) {
        updateItemOfPart(VideoAdapter.AUDIO, userInfo);
    }

    @Override
    public void onDrawEnable(RtcUserEntity userInfo) {
        // Enable and disable both refresh the PAINT part of the tile and the user's draw entry in
        // the user list.
        updateItemOfPart(VideoAdapter.PAINT, userInfo);
        if (userListPopManager != null) {
            userListPopManager.onDraw(userInfo);
        }
    }

    @Override
    public void onDrawDisable(RtcUserEntity userInfo) {
        updateItemOfPart(VideoAdapter.PAINT, userInfo);
        if (userListPopManager != null) {
            userListPopManager.onDraw(userInfo);
        }
    }

    @Override
    public void onTime(int time) {
        // Skips the update when the view is not bound.
        if (playTotalTimeTv == null) return;
        playTotalTimeTv.setText(TimeUtils.displayHHMMSS(time));
    }

    /**
     * 添加RTC成功数据
     *
     * @param userInfo
     * @param videoView
     */
    private synchronized void addUpData(RtcUserEntity userInfo, View videoView) {
        VideoStatusData videoStatusData = new VideoStatusData(userInfo, videoView);
        mVideoMap.put(userInfo.getXid(), videoStatusData);
        if (userInfo.isMe()) { //自己上麦,已有其他人时放到第二个位置
            // The size already includes the entry just put, so more than 1 means at least one
            // other tile exists.
            if (mVideoMap.size() > 1) {
                videoAdapter.addItem(1, videoStatusData);
            } else {
                videoAdapter.addItem(videoStatusData);
            }
        } else if ("spadmin".equals(userInfo.getRole())) {
            videoAdapter.addItem(0, videoStatusData); //老师上麦，放到第一个,否则放到最后
        } else {
            videoAdapter.addItem(videoStatusData);
        }
    }

    /**
     * 添加加载状态View
     *
     * @param userInfo
     */
    private void addLoadingVideoView(RtcUserEntity userInfo) {
        // Puts a tile with no view and offline status 1 under the user's Xid and appends it to the
        // adapter.
        VideoStatusData videoStatusData = new VideoStatusData(userInfo, null);
        videoStatusData.setVideoOfflineStatus(1);
        mVideoMap.put(userInfo.getXid(), videoStatusData);
        videoAdapter.addItem(videoStatusData);
    }

    /**
     * 刷新item，可部分刷新（视频、音频、涂鸦权限）
     *
     * @param part     刷新部分
     * @param userInfo 要刷新的用户信息
     */
    private void updateItemOfPart(int part, RtcUserEntity userInfo) {
        // A user with a tile has it refreshed first; the user list popup is then updated as well,
        // unless the map entry or adapter is null, which returns before reaching it.
        if (userInfo != null && mVideoMap != null && mVideoMap.containsKey(userInfo.getXid())) {
            VideoStatusData videoStatusData = mVideoMap.get(userInfo.getXid());
            if (videoStatusData == null) return;
            if (videoAdapter == null) return;
            videoAdapter.updateItemOfPart(part, videoStatusData);
        }
        if (userListPopManager != null) {
            userListPopManager.updateItemOfPart(part, userInfo);
        }
    }

    @Override
    public void onBackPressed() {
        // While live, leaving is refused with an alert, skipped if the activity is already
        // finishing or destroyed; otherwise a confirm dialog finishes the screen.
        if (mIsLiving) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            DialogFactory.showAlertDialog(getFragmentManager(), "", this.getResources().getString(R.string.liveing_not_exit), null);

        } else {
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
    }

    @Override
    public void onStartLiveSuccess() {
        // Marks the broadcast live, shows the timer and a status tip, and adopts the RTC open
        // state reported by LiveInfo.
        mIsLiving = true;
        playTotalTimeTv.setVisibility(View.VISIBLE);
        showLiveStatusTip(getString(R.string.start_live_success));
        titleTV.setText(liveCourse == null ? "" : liveCourse.courseName);
        LiveInfo liveInfo = mLiveRtcPresenterImpl.getLiveInfo();
        if (liveInfo != null && liveInfo.isRtcOpen()) {
            mIsRtcOpen = true;
            rtcIV.setSelected(true);
        }
        livingIV.setSelected(true);
        // Records a startLive analytics event.
        MobclickAgent.onEvent(this, "startLive");
    }

    @Override
    public void onStartLiveFail(String errorMsg) {
        // Clears both flags and both icons, undoing the early selection made in goonStartLive.
        resetState();
        showLiveStatusTip(getString(R.string.start_live_fail));
    }

    @Override
    public void onStopLiveSuccess() {
        playTotalTimeTv.setText("");
        playTotalTimeTv.setVisibility(View.GONE);
        resetState();
        showLiveStatusTip(getString(R.string.stop_live));
        // Co-host tiles are cleared and the user list reset after the flags have dropped.
        clearRtcData();
        if (userListPopManager != null) {
            userListPopManager.liveStop();
        }
    }

    @Override
    public void onStopLiveFail(String msg) {
        // A failed stop leaves the flags and icons as they were.
        showLiveStatusTip(getString(R.string.stop_live_fail));
    }

    @Override
    public void onKickZhubo() {
        // A running broadcast is stopped without the confirm dialog; the alert's confirm then logs
        // the user out and calls appExit.
        if (mIsLiving) {
            //被踢下线时先停止直播
            doStopLive();
        }
        DialogFactory.showAlertDialog(getFragmentManager(), "", "你已被管理员踢下线！", false, new AlertDialogFragment.IAlertDialogListener() {
            @Override
            public void onConfirm() {
                UserManager.getInstance().logout(LiveRtcActivity.this);
                appExit();
            }
        });
    }

    @Override
    public void onNetworkChange(int networkState) {
        // State 0 means no network and shows the bad-network bar. Any other state hides it; while
        // live, state 2 shows a continue prompt whose cancel leads into stopLive's own confirm,
        // and state 1 shows an alert.
        boolean isNetAvailable = networkState != 0;
        if (isNetAvailable) {
            if (badNetStatusLayout.getVisibility() == View.VISIBLE) {
                badNetStatusLayout.setVisibility(View.GONE);
            }
            if (mIsLiving) {
                if (networkState == 2) {
                    DialogFactory.showConfirmDialog(getFragmentManager(), getString(R.string.goon_in_mobileNet), new ConfirmDialogFragment.IConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {
                            stopLive();
                        }
                    });
                } else if (networkState == 1) {
                    DialogFactory.showAlertDialog(getFragmentManager(), null, getResources().getString(R.string.resume_network), null);
                }
            }
        } else {
            badNetStatusLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes each thumbnail from the whiteboard width W: width (W - 24dp)/4, height (W - 24dp)/5,
     * and sets the strip height to item height plus 16dp. At density 2 with W = 1200 px, 1152/4 =
     * 288 and 1152/5 = 230, giving 288x230 px thumbnails in a 262 px strip.
     */
    public AdvBaseAdapter getThumbAdapter() {
        return new AdvBaseAdapter(this, mPageInfoList, R.layout.item_thumb) {
            @Override
            protected void setViewData(ViewHolder viewHolder, Object data, int position) {
                PageBean pageBean = mPageInfoList.get(position);
                ImageView ivThumb = viewHolder.getView(R.id.iv_thumb);
                TextView tvPageNum = viewHolder.getView(R.id.tv_pager_num);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivThumb.getLayoutParams();
                params.width = (pptContainer.getWidth() - (int) DensityUtils.dip2px(context, 24)) / 4;
                params.height = (pptContainer.getWidth() - (int) DensityUtils.dip2px(context, 24)) / 5;
                params.rightMargin = (int) DensityUtils.dip2px(context, 5);

                ((RelativeLayout.LayoutParams) llThumbListLayout.getLayoutParams()).height = params.height + (int) DensityUtils.dip2px(context, 16);
                // PPT pages load their URL through Glide, fitted and cross-faded; any other page
                // type shows its solid colour.
                if (pageBean.getType() == PageBean.Type.PPT) {
                    String thumbUrl = pageBean.getUrl();
                    RequestOptions options = new RequestOptions();
                    options.fitCenter();
                    Glide.with(LiveRtcActivity.this).load(thumbUrl).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(ivThumb);
                } else {
                    ivThumb.setImageDrawable(new ColorDrawable(pageBean.getColor()));
                }
                // Page numbers in the strip are one-based.
                tvPageNum.setText("" + (position + 1));
                // The current page gets the indicator colour as background; colour 0 leaves the
                // others transparent.
                ivThumb.setBackgroundColor(mWhiteBoardPresenter.getCurrentPage() == position ? context.getResources()
                        .getColor(R.color.tab_Indicator_color) : 0);
            }
        };
    }

    @Override
    public void onLoadDocDataProgress(int loadProgress) {
        // Each progress update rewrites the same tip text.
        showLoadDocTips("正在加载..." + loadProgress + "%");
    }

    @Override
    public void onLoadDocDataSuccess(DocDetailBean docBean) {
        // Same steps as addPageData, with an added check that the presenter exists.
        if (docBean != null && mWhiteBoardPresenter != null) {
            mWhiteBoardPresenter.addPageDatas(docBean, true, false);
            updateData(1000);
            hideLoadDocTips();
        }
    }

    public void updateData() {
        updateData(1000);
    }

    /**
     * Copies the presenter's pages into mPageInfoList at once, then after delay ms hides the add
     * prompt, rebinds thumbnails, shows the label and arrows and refreshes the index; with 1000
     * the label is updated one second later.
     */
    public void updateData(int delay) {
        // Clearing and refilling keeps the same list object the thumbnail adapter was built with.
        mPageInfoList.clear();
        mPageInfoList.addAll(mWhiteBoardPresenter.getPageInfoList());
        mThumbAdapter.notifyDataSetChanged();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addWhiteboardFL.setVisibility(View.GONE);
                mThumbAdapter.notifyDataSetChanged();
                tvPageLabel.setVisibility(View.VISIBLE);
                refreshPagerIndex();
                ivPrePage.setVisibility(View.VISIBLE);
                ivNextPage.setVisibility(View.VISIBLE);
            }
        }, delay);
    }

    @Override
    public void onLoadDocDataFail(String errorMsg) {
        showLoadFailTip(errorMsg);
    }

    public void showLoadDocTips(String tips) {
        // The tip popup is created on first use and reused; its text is updated on every call, and
        // it is shown only if not already visible.
        if (loadDocTipsPopupWindow == null) {
            loadDocTipsPopupWindow = new TipPop(this);
        }
        loadDocTipsPopupWindow.setTips(tips);
        if (!loadDocTipsPopupWindow.isShow()) {
            loadDocTipsPopupWindow.show(pptContainer);
        }
    }

    /**
     * Shows the error in the tip and hides the arrows, then after 2000 ms closes the tip,
     * refreshes the label and shows the arrows again.
     */
    private void showLoadFailTip(String tips) {
        showLoadDocTips(tips);
        tvPageLabel.setVisibility(View.VISIBLE);
        ivPrePage.setVisibility(View.GONE);
        ivNextPage.setVisibility(View.GONE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadDocTips();
                refreshPagerIndex();
                ivPrePage.setVisibility(View.VISIBLE);
                ivNextPage.setVisibility(View.VISIBLE);
            }
        }, 2000);
    }

    public void hideLoadDocTips() {
        if (loadDocTipsPopupWindow != null) {
            loadDocTipsPopupWindow.dismiss();
        }
    }

    /**
     * Returns whether the strip was open; INVISIBLE keeps its layout space while hidden.
     */
    public boolean hideThumbLayout() {
        if (llThumbListLayout.getVisibility() == View.VISIBLE) {
            llThumbListLayout.setVisibility(View.INVISIBLE);
            rlLoadTip.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    private void swapTitleBarAndOperatorLayout(boolean show) {
        controllContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        titlebarContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        // The draw menu is shown and hidden together with the title bar and controls.
        paintSL.setVisibility(!show ? View.GONE : View.VISIBLE);
    }

    public void showLiveStatusTip(String tip) {
        tvStartOrStopLiveTip.setText(tip);
        tvStartOrStopLiveTip.setVisibility(View.VISIBLE);
        //2秒后隐藏
        if (mHandler != null) {
            // Each call posts its own hide, two seconds after that call.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvStartOrStopLiveTip.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    private void resetState() {
        // Chained assignment clears both flags before the icons are deselected.
        mIsRtcOpen = mIsLiving = false;
        livingIV.setSelected(false);
        rtcIV.setSelected(false);
    }


    @Override
    protected void onDestroy() {
        // Releases the presenter, removes all pending handler callbacks so no delayed refresh runs
        // afterwards, releases the popups and stops the draw menu animation.
        super.onDestroy();
        if (mLiveRtcPresenterImpl != null) {
            mLiveRtcPresenterImpl.onDestroy();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (userListPopManager != null) {
            userListPopManager.release();
        }

        if (mDocumentPopManager != null) {
            mDocumentPopManager.release();
        }

        if (chatPopManager != null) {
            chatPopManager.release();
        }

        paintSL.cancelAnimator();
        // Views are unbound last because the steps above still use paintSL.
        unbinder.unbind();
    }

    @Override
    public void onRecoverSuccess(boolean hasData) {
        // With recovered data the page list and label are rebuilt; with none the add-whiteboard
        // prompt stays shown, as no board exists.
        if (hasData) {
            updateData(1000);
            refreshPagerIndex();
        } else {
            addWhiteboardFL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageChange(PageDetailsBean page) {
        // Page changes are only logged; the label is refreshed by the navigation methods.
        LogUtils.d("pageChange:" + page.toString());
    }

    @Override
    public void onConnectionInterrupted() {
    }

    @Override
    public void onReConnectSuccess() {
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    }

    @Override
    public void onFail(int failType, String errorMsg) {
    }
}
