/*
 * Shows live chat in one of two lists and can host the camera preview above a compact overlay
 * list. onCreateView binds views, builds both lists, attaches the activity's camera preview,
 * creates the chat and member presenters and registers on EventBus. Each chat push replaces
 * chatBeanList and feeds that same list to both adapters. changeChatView shows the compact list
 * only while a preview is hosted and the last child of videoLayout is visible, otherwise the full
 * list. Preview add and remove calls and CameraPreviewVisibleChangeEvent all rerun that choice.
 */
package com.zalrerex.cloudliveapp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalrerex.cloudliveapp.GlideApp;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.activity.LiveActivity;
import com.zalrerex.cloudliveapp.event.CameraPreviewVisibleChangeEvent;
import com.zalrerex.cloudliveapp.event.NotifyChatEvent;
import com.zalrerex.cloudliveapp.event.OnlineUserEvent;
import com.zalrerex.cloudliveapp.utils.EmoticonUtils;
import com.zalrerex.cloudliveapp.view.CustomLayout;
import com.zalrerex.cloudliveapp.view.SpaceItemDecoration;
import com.zalrerex.cloudliveapp.view.adapter.BaseChoiceViewAdapter;
import com.zalrerex.cloudlivepublish.interfaces.IChat;
import com.zalrerex.cloudlivepublish.interfaces.IMember;
import com.zalrerex.cloudlivepublish.model.bean.ChatBean;
import com.zalrerex.cloudlivepublish.model.bean.MemberInfoBean;
import com.zalrerex.cloudlivepublish.presenter.ChatPresenterImpl;
import com.zalrerex.cloudlivepublish.presenter.MemberPresenterImpl;
import com.zalrerex.common.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatFragment extends Fragment implements IChat.SendMessageCallback, IChat.UpdateChatListener, IMember.UpdateMemberListener {
    /**
     * Package-private so the generated binding class can assign these views; unbind sets them back
     * to null.
     */
    RelativeLayout contentLayout;
    FrameLayout videoLayout;
    RecyclerView rvSimpleChat;
    RecyclerView rvChat;
    TextView tvOnlineMember;
    CustomLayout simpleChatLayout;

    private SimpleChatAdapter simpleChatAdapter;
    private ChatAdapter chatAdapter;
    private IChat.ChatPresenter chatPresenter;
    private IMember.MemberPresenter memberPresenter;
    /**
     * Single list shared by both adapters; it is cleared and refilled on each non-empty push.
     */
    private List<ChatBean> chatBeanList = new ArrayList<>();
    /**
     * Starts true so initView attaches the activity's preview on first creation; removeCameraView
     * sets it false and addCameraViewLayout sets it true only when it actually adds the view.
     */
    private boolean containPreview = true;

    public static ChatFragment newInstance() {
        Bundle args = new Bundle();
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_chat, null);
        ButterKnife.bind(this, view);
        init();
        // Registration comes after init, so camera visibility events only reach changeChatView
        // once the views and presenters exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters first so no visibility events reach changeChatView after the views are gone,
        // then releases both presenters.
        EventBus.getDefault().unregister(this);
        chatPresenter.destroy();
        memberPresenter.destroy();
    }

    private void init() {
        initView();
        chatPresenter = new ChatPresenterImpl();
        chatPresenter.setUpdateChatListener(this);
        memberPresenter = new MemberPresenterImpl();
        memberPresenter.setUpdateMemberListener(this);
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Rows stack from the bottom, so a short compact list sits against its lower edge.
        layoutManager.setStackFromEnd(true);
        rvSimpleChat.setLayoutManager(layoutManager);
        simpleChatAdapter = new SimpleChatAdapter(getActivity(), null);
        rvSimpleChat.setAdapter(simpleChatAdapter);
        simpleChatLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event){
                Log.d("onTouch","onTouch:"+event.getAction());
                // While a preview is hosted, each touch on the compact overlay is also dispatched
                // to every RelativeLayout child of videoLayout, so the layouts beneath receive it
                // too.
                if (containPreview && videoLayout != null) {
                    int childCount = videoLayout.getChildCount();
                    if (childCount > 0) {
                        for (int i=0;i<childCount;i++)
                        {
                            View childAt = videoLayout.getChildAt(i);
                            if (childAt instanceof RelativeLayout) {
                                ((RelativeLayout) childAt).dispatchTouchEvent(event);
                            }
                        }
                    }
                }

                // Consumes only multi-pointer events such as a two-finger pinch; single-finger
                // touches return false and are left unconsumed.
                return event.getPointerCount()>1;
            }
        });

        LinearLayoutManager chatLayoutManager = new LinearLayoutManager(getActivity());
        rvChat.setLayoutManager(chatLayoutManager);
        chatAdapter = new ChatAdapter(getActivity(), null);
        rvChat.setAdapter(chatAdapter);
        rvChat.addItemDecoration(new SpaceItemDecoration(0, getActivity().getResources().getDimensionPixelOffset(R.dimen.chat_text_margin), 1));

        if (containPreview) {
            // The activity is cast to LiveActivity, so this fragment only works when hosted by
            // that activity.
            View cameraPreviewLayout = ((LiveActivity) getActivity()).getCameraPreviewLayout();
            addCameraViewLayout(cameraPreviewLayout);
        }

        updateLayout();
    }

    /**
     * Bound by the generated binding to the online member count view; it posts OnlineUserEvent for
     * a subscriber elsewhere to handle.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_online_member://查看在线人数
                EventBus.getDefault().post(new OnlineUserEvent());

                break;
        }
    }

    /**
     * 更新布局
     */
    private void updateLayout() {
        Display display;
        WindowManager wm = getActivity().getWindowManager();
        display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        // The video area is taken as three quarters of the screen width; a width of 1080 gives
        // 810.
        int videoHeight = (int) (screenWidth * 0.75f);
        int viewPagerHeight = getActivity().getResources().getDimensionPixelOffset(R.dimen.tab_height);
        // Height left below the video and the tab bar; for a 1920 screen with 810 video and a 110
        // tab, this is 1000.
        int height = size.y - videoHeight - viewPagerHeight;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rvSimpleChat.getLayoutParams();
        // The compact list gets 40 percent of that height, 400 in the example; the params object
        // is changed in place, so the height applies when the list is next laid out.
        params.height = (int) (height * 0.4);
    }

    @Override
    public void onUpdateChatList(List<ChatBean> list, int allowToChat) {
        // Null or empty pushes are ignored: both lists stay as they were and no NotifyChatEvent is
        // posted. allowToChat is not used here.
        if (list == null || list.isEmpty()) return;
        EventBus.getDefault().post(new NotifyChatEvent());
        chatBeanList.clear();
        chatBeanList.addAll(list);
        if (rvSimpleChat != null) {
            // Both adapters receive the same list object and scroll to its last index; 20 messages
            // scroll to position 19.
            simpleChatAdapter.setDataList(chatBeanList);
            rvSimpleChat.scrollToPosition(chatBeanList.size() - 1);
        }
        if (rvChat != null) {
            chatAdapter.setDataList(chatBeanList);
            rvChat.scrollToPosition(chatBeanList.size() - 1);
        }
    }

    @Override
    public void onUpdateMemberNum(int number) {
        // Only the count is shown; member lists arriving in onUpdateMemberList are ignored.
        tvOnlineMember.setText("在线 " + number + " 人");
    }


    public void sendMessage(String msgContent) {
        try {
            // Errors thrown by the presenter are reported through the same sendMessageFail path as
            // callback failures, with code -1.
            chatPresenter.sendMessage(msgContent, this);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            sendMessageFail(-1, "发送失败");
        }
    }

    public void addCameraViewLayout(View cameraPreviewLayout) {
        // Adds the view only when it is not already a child, so a repeat call with the same view
        // does nothing and leaves containPreview unchanged.
        if (videoLayout != null && videoLayout.indexOfChild(cameraPreviewLayout) == -1) {
            videoLayout.addView(cameraPreviewLayout);
            containPreview = true;
            changeChatView();
        }
    }

    public void removeCameraView(View cameraPreviewLayout) {
        if (videoLayout != null && videoLayout.indexOfChild(cameraPreviewLayout) >= -1) {
            videoLayout.removeView(cameraPreviewLayout);
        }
        // containPreview is cleared regardless of the check above, so the full chat list shows
        // afterwards whenever both lists are bound.
        containPreview = false;
        changeChatView();
    }

    private void changeChatView(){
        // Returns early before the views are bound or after unbind.
        if (rvSimpleChat == null || rvChat == null) return;

        boolean flag = false;
        // Only the last child of videoLayout is checked; with no children, flag stays false.
        if(videoLayout.getChildCount()>0){
            flag = videoLayout.getChildAt(videoLayout.getChildCount()-1).getVisibility() == View.VISIBLE;
        }

        // For example, a hosted and visible preview shows the compact list, while a hosted but
        // hidden preview shows the full list.
        if(containPreview && flag){
            rvSimpleChat.setVisibility(View.VISIBLE);
            rvChat.setVisibility(View.GONE);
        }else{
            rvSimpleChat.setVisibility(View.GONE);
            rvChat.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void sendMessageFail(int code, String message) {
        // Shared by the presenter callback and the catch block in sendMessage.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    //聊天信息适配器类
    static class ChatAdapter extends BaseChoiceViewAdapter<ChatBean> {
        /**
         * 构造方法
         * @param context 上下文
         * @param dataList 数据集合
         */
        public ChatAdapter(Context context, List<ChatBean> dataList) {
            super(context, R.layout.item_chat, dataList, false);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ChatBean chatBean = dataList.get(position);
            final ImageView iv_portrait = holder.getView(R.id.iv_portrait);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_content = holder.getView(R.id.tv_content);
            TextView tv_time = holder.getView(R.id.tv_time);
            View splitLine = holder.getView(R.id.split_line);
            // The divider is hidden only on the last row, because rows are recycled and set on
            // every bind.
            if (position >= dataList.size() - 1) {
                splitLine.setVisibility(View.GONE);
            } else {
                splitLine.setVisibility(View.VISIBLE);
            }
            tv_name.setText(chatBean.nickname + " ");
            tv_time.setText(TimeUtils.displayTimeHHMM(chatBean.time));
            // The default portrait is set first so recycled rows do not keep an old avatar while
            // Glide loads.
            iv_portrait.setImageResource(R.mipmap.portrait);
            if (!TextUtils.isEmpty(chatBean.avatar)) {
                GlideApp.with(context).asBitmap()
                        .load(chatBean.avatar)
                        .centerCrop()
                        .into(new BitmapImageViewTarget(iv_portrait) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                iv_portrait.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }
            // The message text is parsed by EmoticonUtils with resource type mipmap; a null or
            // empty message sets empty text so a recycled row shows nothing stale.
            String content = chatBean.msg;
            // 解析表情
            if (!TextUtils.isEmpty(content)) {
                tv_content.setText(EmoticonUtils.getExpressionString(context, content, "mipmap"));
            } else {
                tv_content.setText("");
            }
        }
    }

    //简洁模式下聊天信息适配器类
    static class SimpleChatAdapter extends BaseChoiceViewAdapter<ChatBean> {
        /**
         * 构造方法
         *
         * @param context  上下文
         * @param dataList 数据集合
         */
        public SimpleChatAdapter(Context context, List<ChatBean> dataList) {
            super(context, R.layout.item_simple_chat, dataList, false);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ChatBean chatBean = dataList.get(position);
            // The name colour follows the role: spadmin and admin each have their own colour, and
            // every other role gets the user colour.
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_content = holder.getView(R.id.tv_content);
            //讲师老师
            if(chatBean.role.equals("spadmin")){
                tv_name.setTextColor(context.getResources().getColor(R.color.spadmin_name));
            }else if(chatBean.role.equals("admin")){
                tv_name.setTextColor(context.getResources().getColor(R.color.admin_name));
            }else{
                tv_name.setTextColor(context.getResources().getColor(R.color.user_name));
            }
            // The name is followed by a full-width colon, with the message shown in a separate
            // view.
            tv_name.setText(chatBean.nickname + "：");
            String content = chatBean.msg;
            // 解析表情
            if (!TextUtils.isEmpty(content)) {
                tv_content.setText(EmoticonUtils.getExpressionString(context, content, "mipmap"));
            } else {
                tv_content.setText("");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume to time this page for analytics under the class's simple name.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    /**
     * Delivered on the main thread because changeChatView touches views; the fragment registers in
     * onCreateView and unregisters in onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CameraPreviewVisibleChangeEvent event) {
        changeChatView();
    }

    @Override
    public void onSendMessageSuccess() {

    }

    @Override
    public void onUpdateMemberList(List<MemberInfoBean> list) {

    }
}
