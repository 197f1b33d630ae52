/*
 * Runs the host's member popup in an RTC live room. It has a teacher header with audio, camera and
 * camera-flip buttons, and a RecyclerView of the other members whose rows carry a type: 0 for a
 * plain member, 1 for one on the mic and 2 for one applying. Member-presenter callbacks (joins,
 * leaves, the fetched list) and the RTC calls up, apply, cancle, down, kick, offline and
 * updateItemOfPart feed it. Each of these keeps userListMap, keyed by xid, in step with the
 * adapter's rows, and many end in updateOnlineMember to redraw the count line. Clicks on the
 * teacher buttons or on row icons become requests to the RTC presenter, with a confirm dialog
 * before letting a member up or kicking one.
 */
package com.zalrerex.cloudliveapp.manager;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.activity.TransferRtcUserEntityUtils;
import com.zalrerex.cloudliveapp.entity.UserListEntity;
import com.zalrerex.cloudliveapp.view.adapter.BRecycleAdapter;
import com.zalrerex.cloudliveapp.view.adapter.UserListAdapter;
import com.zalrerex.cloudliveapp.view.dialog.ConfirmDialogFragment;
import com.zalrerex.cloudliveapp.view.dialog.DialogFactory;
import com.zalrerex.cloudlivepublish.interfaces.ILiveRtc;
import com.zalrerex.cloudlivepublish.interfaces.IMember;
import com.zalrerex.cloudlivepublish.model.bean.MemberInfoBean;
import com.zalrerex.cloudlivepublish.model.bean.RtcApplyEntity;
import com.zalrerex.cloudlivepublish.presenter.MemberPresenterImpl;
import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;
import com.zalrerex.cloudlivepublish.rtc.interfaces.Callback;
import com.zalrerex.common.utils.DensityUtils;
import com.zalrerex.widget.PopView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * User list pop up window controller
 */

public class UserListPopManager extends BaseManager implements BRecycleAdapter.OnItemClickListener<UserListEntity> {
    /**
     * RTC presenter that each teacher and row action is sent to; release sets it to null.
     */
    private ILiveRtc.LivePresenter mLiveRtcPresenterImpl;

    @BindView(R.id.teacher_name_tv)
    TextView teacherNameTv;
    @BindView(R.id.audio_iv)
    ImageView audioIv;
    @BindView(R.id.camera_iv)
    ImageView cameraIv;
    @BindView(R.id.swap_camera_iv)
    ImageView swapCameraIv;
    @BindView(R.id.online_member_tv)
    TextView onLineMemberTV;
    @BindView(R.id.user_list_rv)
    RecyclerView userListRv;

    /**
     * Owns the displayed rows; the entities in userListMap are the same objects, so a type changed
     * through the map shows once that entity is passed to addItem again.
     */
    private UserListAdapter mUserListAdapter;

    /**
     * Lets RTC and member events, which carry only a user, find the row for that user by xid.
     */
    private Map<Integer, UserListEntity> userListMap = new ConcurrentHashMap<>();

    /**
     * These are the start and end angles of the swap-camera flip. swapAngles exchanges them after
     * each click, so the icon turns 0 to 180, then 180 to 0.
     */
    private float start = 0;
    private float end = 180;

    @Override
    public void onItemLongClick(View view) {

    }

    /**
     * With a null context it returns at once and builds no popup, views or adapter. memberListener
     * and memberListCallback are field initializers, which Java runs before this body, so they are
     * already non-null when registered here.
     */
    public UserListPopManager(Context context, ILiveRtc.LivePresenter mLiveRtcPresenterImpl) {
        if (context == null) return;
        this.mLiveRtcPresenterImpl = mLiveRtcPresenterImpl;
        memberPresenter = new MemberPresenterImpl();
        memberPresenter.setFilterZhubo(true);
        memberPresenter.setMemberListener(memberListener);
        // The list the presenter fetches when the room comes up lists the members already there.
        memberPresenter.setUpdateMemberListener(new IMember.UpdateMemberListener() {
            @Override
            public void onUpdateMemberNum(int num) {
            }

            @Override
            public void onUpdateMemberList(List<MemberInfoBean> list) {
                // Goes to the same handler that getMemeberList uses, so pushed and fetched lists
                // merge the same way.
                memberListCallback.success(list);
            }
        });
        contextWeakReference = new WeakReference<>(context);
        // The popup is 60% of the screen width and 75% of its height, truncated: a 1080 by 1920
        // screen gives 648 by 1440.
        popWidth = (int) (DensityUtils.getScreenWidth(getContext()) * 0.6);
        popHeight = (int) (DensityUtils.getScreenHeight(getContext()) * 0.75);
        initView();
    }

    public void initView() {
        View view = View.inflate(getContext(), R.layout.activity_live_rtc_pop_use_list, null);
        basePopView = new PopView(getContext())
                .setContentView(view, popWidth, popHeight)
                .setFocusable(false)
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .setFocusAndOutsideEnable(true)
                .createPopup();

        // Binding has to come before setAdapter, which uses userListRv; until it runs, the
        // @BindView fields are null.
        ButterKnife.bind(this, view);
        setAdapter();
    }

    /**
     * Stable ids let the RecyclerView keep track of rows across changes for the 1000 ms add and
     * remove animations; the list is vertical and not reversed.
     */
    private void setAdapter() {
        mUserListAdapter = new UserListAdapter(getContext());
        mUserListAdapter.setHasStableIds(true);
        mUserListAdapter.setOnItemClickListener(this);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setAddDuration(1000);
        defaultItemAnimator.setRemoveDuration(1000);
        userListRv.setItemAnimator(defaultItemAnimator);
        userListRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        userListRv.setAdapter(mUserListAdapter);
    }

    /**
     * Audio and camera read the state cached in zhuboRtcUserEntity and ask the presenter for the
     * opposite, with no callback; their icons change only when up or updateItemOfPart later report
     * the new state. Both do nothing until a teacher has been seen.
     */
    @OnClick({R.id.audio_iv, R.id.camera_iv, R.id.swap_camera_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.audio_iv:
                if (zhuboRtcUserEntity == null) return;
                if (zhuboRtcUserEntity.isAudioOpen()) {
                    mLiveRtcPresenterImpl.closeAudio(zhuboRtcUserEntity.getXid(), null);
                } else {
                    mLiveRtcPresenterImpl.openAudio(zhuboRtcUserEntity.getXid(), null);
                }
                break;
            case R.id.camera_iv:
                if (zhuboRtcUserEntity == null) return;
                if (zhuboRtcUserEntity.isVideoOpen()) {
                    mLiveRtcPresenterImpl.closeVideo(zhuboRtcUserEntity.getXid(), null);
                } else {
                    mLiveRtcPresenterImpl.openVideo(zhuboRtcUserEntity.getXid(), null);
                }
                break;
            case R.id.swap_camera_iv:
                // The animation uses the current angles before swapAngles swaps them for the next
                // click.
                rotate(swapCameraIv, start, end);
                mLiveRtcPresenterImpl.swapCamera();
                swapAngles();
                break;
        }
    }

    private void swapAngles() {
        float tmp = start;
        start = end;
        end = tmp;
    }

    /**
     * Turns the view once about its vertical axis over 1000 ms; with 0 to 180 the icon ends
     * mirrored, and the next click, 180 to 0, turns it back.
     */
    private void rotate(View view, float start, float end) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotationY", start, end);
        objectAnimator.setRepeatCount(0);
        objectAnimator.setDuration(1000);
        objectAnimator.start();
    }

    /**
     * Latest teacher entity (role spadmin), set by up and updateItemOfPart; while it is null the
     * teacher buttons and liveStop do nothing.
     */
    private RtcUserEntity zhuboRtcUserEntity;

    /**
     * 踢人，将上麦用户从麦上移到列表中
     */
    public void kick(RtcUserEntity rtcUserEntity) {
        // Shares downOrKickRtc with down; unlike kick(int), it asks for no confirmation and sends
        // nothing to the presenter, only changing the row.
        downOrKickRtc(rtcUserEntity);
    }

    /**
     * 下麦，将上麦用户从麦上移到列表中
     */
    public void down(RtcUserEntity rtcUserEntity) {
        downOrKickRtc(rtcUserEntity);
    }

    /**
     * 用户上麦
     */
    public void up(RtcUserEntity rtcUserEntity) {
        // The teacher is recognised by a role equal to spadmin and goes to the header, not a row;
        // getRole must be non-null here.
        if (rtcUserEntity == null) return;
        //老师上麦
        if (rtcUserEntity.getRole().equals("spadmin")) {
            zhuboRtcUserEntity = rtcUserEntity;
            audioIv.setImageResource(rtcUserEntity.isAudioOpen() ? R.mipmap.pop_user_list_audio_open : R.mipmap.pop_user_list_audio_close);
            cameraIv.setImageResource(rtcUserEntity.isVideoOpen() ? R.mipmap.pop_user_list_video_open : R.mipmap.pop_user_list_video_close);
            teacherNameTv.setText("教师：" + zhuboRtcUserEntity.getNickname());
        } else {//观众上麦
            // A new type 1 entity replaces any map entry for this xid, such as the type 0 or 2 one
            // made at join, and is then passed to addItem.
            UserListEntity userListEntity = new UserListEntity(1, rtcUserEntity);
            userListMap.put(rtcUserEntity.getXid(), userListEntity);
            mUserListAdapter.addItem(userListEntity);
        }
        updateOnlineMember();
    }

    /**
     * 移除下麦或者离开的用户
     */
    public void offline(RtcUserEntity rtcUserEntity) {
        // rtcUserEntity must be non-null; an xid that is not in the map yields null, and that null
        // is what removeItem receives.
        UserListEntity userListEntity = userListMap.remove(rtcUserEntity.getXid());
        mUserListAdapter.removeItem(userListEntity);
        updateOnlineMember();
    }

    /**
     * 观众申请上麦
     *
     * @param rtcUserEntity 申请上麦的用户实体
     */
    public void apply(RtcUserEntity rtcUserEntity) {

        // Same path as an audience up, but type 2 marks an applicant; a click on its rtc_iv later
        // offers allowUp.
        UserListEntity userListEntity = new UserListEntity(2, rtcUserEntity);
        userListMap.put(rtcUserEntity.getXid(), userListEntity);
        mUserListAdapter.addItem(userListEntity);
        updateOnlineMember();
    }

    /**
     * 取消上麦
     */
    public void cancle(RtcUserEntity rtcUserEntity) {
        // The entry stays in the map as type 0, so the member's later leave removes the row.
        UserListEntity userListEntity = userListMap.get(rtcUserEntity.getXid());
        if (userListEntity == null) return;
        userListEntity.setType(0);
        mUserListAdapter.addItem(userListEntity);
        updateOnlineMember();
    }

    /**
     * For the teacher, only VIDEO and AUDIO refresh a header icon; any other part, such as PAINT
     * from onDraw, only replaces the cached teacher entity. For anyone else, only an xid already
     * in userListMap is refreshed, and the adapter receives the stored row entity together with
     * the part to redraw.
     */
    public void updateItemOfPart(int part, RtcUserEntity rtcUserEntity) {
        if (rtcUserEntity == null) return;
        if (rtcUserEntity.getRole().equals("spadmin")) {
            zhuboRtcUserEntity = rtcUserEntity;
            if (part == UserListAdapter.VIDEO) {
                cameraIv.setImageResource(rtcUserEntity.isVideoOpen() ? R.mipmap.pop_user_list_video_open : R.mipmap.pop_user_list_video_close);
            } else if (part == UserListAdapter.AUDIO) {
                audioIv.setImageResource(rtcUserEntity.isAudioOpen() ? R.mipmap.pop_user_list_audio_open : R.mipmap.pop_user_list_audio_close);
            }
        } else {
            if (rtcUserEntity != null && userListMap != null && userListMap.containsKey(rtcUserEntity.getXid())) {
                UserListEntity userListEntity = userListMap.get(rtcUserEntity.getXid());
                if (userListEntity != null && mUserListAdapter != null) {
                    mUserListAdapter.updateItemOfPart(part, userListEntity);
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, UserListEntity data, int position) {
        // Row icon clicks arrive here from the adapter: the clicked child's id picks the action,
        // and the current state in the row's RtcUserEntity picks the on or the off request.
        if (mLiveRtcPresenterImpl == null || data == null || data.getRtcUserEntity() == null)
            return;
        RtcUserEntity rtcUserEntity = data.getRtcUserEntity();
        if (rtcUserEntity == null) return;
        switch (view.getId()) {
            case R.id.draw_iv:
                // A draw power of 1 means it is held, so the click revokes it; any other value
                // grants it.
                if (rtcUserEntity.getDrawPower() == 1) {
                    mLiveRtcPresenterImpl.cancelDrawPower(data.getXid(), null);
                } else {
                    mLiveRtcPresenterImpl.giveDrawPower(data.getXid(), null);
                }
                break;
            case R.id.audio_iv:
                if (rtcUserEntity.isAudioOpen()) {
                    mLiveRtcPresenterImpl.closeAudio(data.getXid(), null);
                } else {
                    mLiveRtcPresenterImpl.openAudio(data.getXid(), null);
                }
                break;
            case R.id.video_iv:
                if (rtcUserEntity.isVideoOpen()) {
                    mLiveRtcPresenterImpl.closeVideo(data.getXid(), null);
                } else {
                    mLiveRtcPresenterImpl.openVideo(data.getXid(), null);
                }
                break;
            case R.id.rtc_iv:
                // Type 2 (applicant) offers to let the member up and type 1 (on the mic) offers a
                // kick; a type 0 row does nothing.
                if (data.getType() == 2) {
                    allowUp(rtcUserEntity);
                } else if (data.getType() == 1) {
                    kick(rtcUserEntity.getXid());
                }
                break;
        }
    }

    /**
     * Casts the context to Activity to get its fragment manager, so the manager must be built with
     * an Activity context. up is requested only on confirm; success changes nothing here, and a
     * failure message is shown as a toast.
     */
    public void allowUp(final RtcUserEntity rtcUserEntity) {
        DialogFactory.showConfirmDialog(((Activity) getContext()).getFragmentManager(), getContext().getString(R.string.pop_user_list_allow), new ConfirmDialogFragment.IConfirmDialogListener() {
            @Override
            public void onConfirm() {
                mLiveRtcPresenterImpl.up(rtcUserEntity.getXid(), new Callback<String>() {
                    @Override
                    public void success(String s) {
                    }

                    @Override
                    public void failed(String msg) {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Kick by xid after confirmation; as with allowUp, only a failure shows here, as a toast, and
     * the row is not changed here.
     */
    public void kick(final int xid) {
        DialogFactory.showConfirmDialog(((Activity) getContext()).getFragmentManager(), getContext().getString(R.string.pop_user_list_kick), new ConfirmDialogFragment.IConfirmDialogListener() {
            @Override
            public void onConfirm() {
                mLiveRtcPresenterImpl.kick(xid, new Callback<String>() {
                    @Override
                    public void success(String o) {
                    }

                    @Override
                    public void failed(String msg) {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * A draw-power change redraws the PAINT part of that member's row; for the teacher it only
     * updates the cached entity.
     */
    public void onDraw(final RtcUserEntity rtcUserEntity) {
        updateItemOfPart(UserListAdapter.PAINT, rtcUserEntity);
    }

    IMember.MemberListener memberListener = new IMember.MemberListener() {
        @Override
        public void onMemberJoin(MemberInfoBean memberInfoBean) {
            // A joiner starts as type 0 and becomes type 2 if its xid is in the RTC presenter's
            // apply list; for example, xid 7 applying and not on the mic gets a new type 2 row.
            if(memberInfoBean == null) return;
            UserListEntity entity = new UserListEntity(0, TransferRtcUserEntityUtils.transfer(memberInfoBean));
            if (isApply(memberInfoBean)) {
                entity.setType(2);
            }
            // For a member already on the mic, isUped calls up itself, which adds the type 1 row
            // and refreshes the count, so the join stops here without adding a second row.
            if (isUped(memberInfoBean)) return;
            // A repeated join for an xid already tracked adds no row, but the count is still
            // refreshed.
            if(userListMap != null && !userListMap.containsKey(entity.getXid())){
                userListMap.put(entity.getXid(), entity);
                mUserListAdapter.addItem(entity);
            }
            updateOnlineMember();
        }

        /**
         * 判断是否是已经上麦的，已上麦则按上麦处理
         */
        private boolean isUped(MemberInfoBean memberInfoBean) {
            // Scans the presenter's on-mic list by xid and sends the first match through up; a
            // null member, presenter or list gives false, so the join goes on as a plain member.
            if (memberInfoBean == null || mLiveRtcPresenterImpl == null) return false;
            List<RtcUserEntity> rtcUserEntityList = mLiveRtcPresenterImpl.getRtcUserEntityList();
            if (rtcUserEntityList == null) return false;
            for (RtcUserEntity rtcUserEntity : rtcUserEntityList) {
                if (rtcUserEntity.getXid() == memberInfoBean.xid) {
                    up(rtcUserEntity);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onMemberLeave(MemberInfoBean memberInfoBean) {
            // memberInfoBean must be non-null; a leave for an untracked xid passes null to
            // removeItem.
            UserListEntity userListEntity = userListMap.remove(memberInfoBean.xid);
            mUserListAdapter.removeItem(userListEntity);
            updateOnlineMember();
        }

        @Override
        public void onMemerTotal(int memerTotal) {
        }
    };

    private MemberPresenterImpl memberPresenter;

    /**
     * Results arrive in memberListCallback; after release the presenter is null and nothing is
     * requested.
     */
    public void getMemeberList() {
        if (memberPresenter == null) return;
        memberPresenter.getMemberList(memberListCallback);
    }

    private final IMember.GetMemberListCallback memberListCallback = new IMember.GetMemberListCallback() {
        @Override
        public void success(List<MemberInfoBean> memberInfoBeanList) {
            // With no adapter, which happens when the constructor returned on a null context, the
            // list is dropped.
            if (mUserListAdapter == null) return;
            // mergeList receives only non-spadmin members, all as type 0. Members not yet tracked
            // enter userListMap too, so their later leave removes the row.
            List<UserListEntity> members = transfer(memberInfoBeanList);
            for (UserListEntity entity : members) {
                userListMap.putIfAbsent(entity.getXid(), entity);
            }
            mUserListAdapter.mergeList(members);
            updateOnlineMember();
        }

        @Override
        public void fail(String error) {

        }
    };

    /**
     * 转换对象
     */
    private List<UserListEntity> transfer(List<MemberInfoBean> memberInfoBeanList) {
        // Null or empty input gives an empty list, never null; entries with role spadmin are
        // skipped, and calling equals on the literal also handles a null role.
        List<UserListEntity> transResult = new ArrayList<>();
        if (memberInfoBeanList == null || memberInfoBeanList.isEmpty()) return transResult;
        for (MemberInfoBean memberInfoBean : memberInfoBeanList) {
            if ("spadmin".equals(memberInfoBean.role)) continue;
            UserListEntity entity = new UserListEntity(0, TransferRtcUserEntityUtils.transfer(memberInfoBean));
            transResult.add(entity);
        }
        return transResult;
    }

    private void updateOnlineMember() {
        // The online count is every adapter row, whatever its type, and the apply count comes from
        // the adapter; for example, 5 rows with 2 applicants pass "5" and "2" to the
        // online_memeber format.
        int onlineNum = mUserListAdapter == null ? 0 : mUserListAdapter.getItemCount();
        int applyNum = mUserListAdapter == null ? 0 : mUserListAdapter.getApplyMemberNum();
        String onlineStr = String.format(getContext().getResources().getString(R.string.online_memeber), onlineNum + "", applyNum + "");
        onLineMemberTV.setText(onlineStr);
    }


    /**
     * 判断用户是否在申请列表中
     */
    private boolean isApply(MemberInfoBean memberInfoBean) {
        // Scans the presenter's apply list by xid; a null presenter, member or list gives false.
        if (mLiveRtcPresenterImpl == null || memberInfoBean == null) return false;
        List<RtcApplyEntity> applyList = mLiveRtcPresenterImpl.getRtcApplyList();
        if (applyList == null) return false;
        for (RtcApplyEntity rtcApplyEntity : applyList) {
            if (rtcApplyEntity.getXid() == memberInfoBean.xid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts an on-mic member back as a type 0 row, reusing the tracked entity; an unknown xid is
     * ignored, and the online count is not refreshed here.
     */
    private void downOrKickRtc(RtcUserEntity rtcUserEntity) {
        if (rtcUserEntity == null) return;
        UserListEntity userListEntity = userListMap.get(rtcUserEntity.getXid());
        if (userListEntity == null) return;
        userListEntity.setType(0);
        mUserListAdapter.addItem(userListEntity);
    }

    /**
     * Clears mic state without touching the teacher's audio or video, unlike liveStop.
     */
    public void stopRtc() {
        clearRtcUpUser();
    }

    /**
     * 结束直播
     */
    public void liveStop() {
        // Uses the cached teacher flags: whichever of audio and video is closed is asked to open,
        // with no callback, before the mic rows are cleared.
        if (zhuboRtcUserEntity != null) {
            if (!zhuboRtcUserEntity.isAudioOpen()) {
                mLiveRtcPresenterImpl.openAudio(zhuboRtcUserEntity.getXid(), null);
            }
            if (!zhuboRtcUserEntity.isVideoOpen()) {
                mLiveRtcPresenterImpl.openVideo(zhuboRtcUserEntity.getXid(), null);
            }
        }
        clearRtcUpUser();
    }

    private void clearRtcUpUser() {
        // The entries stay tracked, so later leaves remove their rows; closeRtc clears mic state.
        mUserListAdapter.closeRtc();
    }

    @Override
    public void release() {
        // super.release runs first; the null check skips destroy when release is called again.
        super.release();
        mLiveRtcPresenterImpl = null;
        if (memberPresenter != null) {
            memberPresenter.destroy();
            memberPresenter = null;
        }
        memberListener = null;
    }

}
