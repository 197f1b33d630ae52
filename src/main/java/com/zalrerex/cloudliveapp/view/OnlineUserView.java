/*
 * Shows the list of online viewers in a full-screen popup, backed by a member presenter that is
 * either passed in or created here. The constructor inflates and binds the layout, then wires the
 * presenter's update listener, then sets up the back button and touch handling. Views must be
 * bound before the listener or the button can use them. Each showAsDropDown call fetches the
 * member list once, and later presenter updates refresh the same count label and adapter.
 * Count-only updates are posted as an event instead.
 */
package com.zalrerex.cloudliveapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalrerex.cloudliveapp.GlideApp;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.entity.Event;
import com.zalrerex.cloudliveapp.utils.EventBusUtil;
import com.zalrerex.cloudliveapp.view.adapter.BaseChoiceViewAdapter;
import com.zalrerex.cloudlivepublish.interfaces.IMember;
import com.zalrerex.cloudlivepublish.model.bean.MemberInfoBean;
import com.zalrerex.cloudlivepublish.presenter.MemberPresenterImpl;

import java.util.List;

/**
 * 在线观看人数View
 */
public class OnlineUserView extends PopupWindow {
    @BindView(R.id.btn_back_online)
    Button btnBack;
    @BindView(R.id.tv_online_num)
    TextView tvOnlineNum;
    @BindView(R.id.rcv_num_list)
    RecyclerView rcvNumList;

    private MemberListAdapter memberListAdapter;

    /**
     * Declared as the interface. The constructor takes the concrete class, and init creates one
     * when none is given.
     */
    private IMember.MemberPresenter memberPresenterImpl;

    private Context mContext;

    public OnlineUserView(Context context) {
        // Passing null makes init create its own MemberPresenterImpl.
        this(context, null);
    }

    public OnlineUserView(Context context, MemberPresenterImpl memberPresenterImpl) {
        super(context);
        mContext = context;
        this.memberPresenterImpl = memberPresenterImpl;
        initView();
        init();
        initEvent();
    }

    /**
     * 初始化数据源
     */
    private void init() {
        if (memberPresenterImpl == null) {
            memberPresenterImpl = new MemberPresenterImpl();
        }
        // The presenter may call these at any time after this point. The count goes to event-bus
        // subscribers, while a full list redraws this popup's label and rows.
        memberPresenterImpl.setUpdateMemberListener(new IMember.UpdateMemberListener() {
            @Override
            public void onUpdateMemberNum(int num) {
                // The event carries this resource id together with the member count.
                EventBusUtil.postEvent(new Event<>(R.color.abc_tint_edittext, num));
            }

            @Override
            public void onUpdateMemberList(List<MemberInfoBean> list) {
                // Skips list updates when there is no adapter to fill.
                if (memberListAdapter == null) return;
                // A list of 3 members shows "(3)".
                tvOnlineNum.setText(String.format("(%d)", list.size()));
                memberListAdapter.setDataList(list);
            }
        });

    }

    public void initView() {
        View view = View.inflate(mContext, R.layout.item_user_online_list, null);     //在线用户列表布局
        setContentView(view);
        ButterKnife.bind(this, view);     //绑定view

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A transparent background, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

        rcvNumList.setLayoutManager(linearLayoutManager);
        // Starts with no data; setDataList fills it once the presenter answers.
        memberListAdapter = new MemberListAdapter(mContext, null);
        rcvNumList.setAdapter(memberListAdapter);
        // Adds spacing between rows using the chat_text_margin dimension in pixels.
        rcvNumList.addItemDecoration(new SpaceItemDecoration(0, mContext.getResources().getDimensionPixelOffset(R.dimen.chat_text_margin), 1));
    }

    private void initEvent() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //触摸事件不拦截，交给窗口自身处理
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                }

                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // The list is requested only after the popup is on screen, so each opening loads fresh
        // data.
        getMemberList();
    }

    /**
     * Does nothing without a presenter. On success it replaces the count label and adapter data
     * with the returned list.
     */
    private void getMemberList() {
        if (memberPresenterImpl == null) return;
        memberPresenterImpl.getMemberList(new IMember.GetMemberListCallback() {
            @Override
            public void success(List<MemberInfoBean> list) {
                tvOnlineNum.setText(String.format("(%d)", list.size()));
                memberListAdapter.setDataList(list);
            }

            @Override
            public void fail(String errMsg) {
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // Same reload as the one-argument variant, so both ways of showing fetch the list.
        getMemberList();
    }


    static class MemberListAdapter extends BaseChoiceViewAdapter<MemberInfoBean> {

        public MemberListAdapter(Context context, List<MemberInfoBean> dataList) {
            super(context, R.layout.item_memberlist, dataList, false);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The default portrait is set first so a recycled row never keeps a previous member's
            // image while a new one loads or when the avatar is empty.
            MemberInfoBean entity = dataList.get(position);
            TextView tvName = holder.getView(R.id.tv_name);
            final ImageView ivPortrait = holder.getView(R.id.iv_portrait);
            tvName.setText(entity.nickname + " ");
            ivPortrait.setImageResource(R.mipmap.portrait);
            if (!TextUtils.isEmpty(entity.avatar)) {
                GlideApp.with(context)
                        .asBitmap()
                        .load(entity.avatar)
                        .centerCrop()
                        .into(new BitmapImageViewTarget(ivPortrait) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Wraps the loaded bitmap in a circular drawable instead of
                                // showing the square crop.
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                ivPortrait.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }
        }
    }

}
