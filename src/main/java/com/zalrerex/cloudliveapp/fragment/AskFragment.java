/*
 * Shows the question-and-answer list for a live session and sends new questions or replies through
 * a QA presenter. onCreateView binds views, creates the presenter with this fragment as both send
 * callback and list listener, then builds the list and its adapter. Each updateQAList push copies
 * the list into QABeanList, posts the waiting count on EventBus and refreshes the adapter,
 * scrolling to the last item. Tapping a question's content stores its qid in reply_qid and passes
 * a prompt to the OnReplyListener, so the next sendMessage carries that qid.
 */
package com.zalrerex.cloudliveapp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalrerex.cloudliveapp.GlideApp;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.event.NotifyQANumEvent;
import com.zalrerex.cloudliveapp.view.SpaceItemDecoration;
import com.zalrerex.cloudliveapp.view.adapter.BaseChoiceViewAdapter;
import com.zalrerex.cloudlivepublish.interfaces.IQA;
import com.zalrerex.cloudlivepublish.model.bean.QABean;
import com.zalrerex.cloudlivepublish.model.bean.ReplyBean;
import com.zalrerex.cloudlivepublish.presenter.QAPresenterImpl;
import com.zalrerex.common.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AskFragment extends Fragment implements IQA.SendMessageCallback, IQA.UpdateQAListener {
    RecyclerView rvQa;
    private SimpleQAAdapter adapter;
    private IQA.QAPresenter mQAPresenterImpl;
    /**
     * Local copy of the latest non-empty list from the presenter; its size picks the scroll
     * target.
     */
    private ArrayList<QABean> QABeanList = new ArrayList<>();
    private OnReplyListener onReplyListener;
    /**
     * qid of the last question whose content was tapped, 0 until then. It is sent with every
     * message and only changes when another question is tapped, so later sends keep the same qid.
     */
    private int reply_qid = 0;

    public static AskFragment newInstance() {
        Bundle args = new Bundle();
        AskFragment fragment = new AskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_qa, null);
        // Views are bound before init and initView run, because initView configures rvQa.
        ButterKnife.bind(this, view);
        init();
        initView();
        return view;
    }

    private void init() {
        // The presenter gets this fragment as the send callback here and as the QA list listener
        // on the next line, so both result paths come back to this fragment.
        mQAPresenterImpl = new QAPresenterImpl(this);
        mQAPresenterImpl.setUpdateQAListener(this);
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvQa.setLayoutManager(layoutManager);
        // Adds chat_text_margin of vertical spacing between rows; the adapter starts with no data
        // until the first update arrives.
        rvQa.addItemDecoration(new SpaceItemDecoration(0, getActivity().getResources().getDimensionPixelOffset(R.dimen.chat_text_margin), 1));
        adapter = new SimpleQAAdapter(getActivity(), null);
        rvQa.setAdapter(adapter);
    }

    @Override
    public void onSendMessageSuccess() {

    }

    @Override
    public void onSendMessageFail(int errCode, String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateQAList(List<QABean> list, int waitNum) {
        // Null or empty pushes are ignored entirely: no waiting count is broadcast and the list on
        // screen keeps its previous contents.
        if (list == null || list.isEmpty()) return;
        // The count is posted before the null check on rvQa, so it still goes out when the view is
        // not bound.
        EventBus.getDefault().post(new NotifyQANumEvent(waitNum));
        QABeanList.clear();
        QABeanList.addAll(list);
        // When the view is not bound, only the local copy is refreshed.
        if (rvQa == null) return;
        adapter.setDataList(list);
        // Scrolls to the newest entry; for example, a list of 5 scrolls to position 4.
        rvQa.scrollToPosition(QABeanList.size() - 1);
    }

    /**
     * Sends msgContent with the current reply_qid; the outcome arrives on onSendMessageSuccess or
     * onSendMessageFail.
     */
    public void sendMessage(String msgContent) {
        try {
            // reply_qid goes out as a string, e.g. 0 becomes "0". Errors thrown here are printed
            // and shown as a send failure.
            mQAPresenterImpl.sendMessage(msgContent, reply_qid + "", this);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            onSendMessageFail(-1, "发送失败");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Releases the presenter together with the view; a recreated view gets a fresh presenter
        // from init.
        mQAPresenterImpl.destroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume to mark this page's start and end for analytics timing.
        MobclickAgent.onPageEnd("AskFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    /**
     * Non-static so the click handler can write reply_qid and read onReplyListener of the
     * enclosing fragment. Each item_chat row shows one question with its replies.
     */
    class SimpleQAAdapter extends BaseChoiceViewAdapter<QABean> {
        /**
         * 构造方法
         * @param context 上下文
         * @param dataList 数据集合
         */
        public SimpleQAAdapter(Context context, List<QABean> dataList) {
            super(context, R.layout.item_chat, dataList, false);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final QABean qaBean = dataList.get(position);
            final ImageView iv_portrait = holder.getView(R.id.iv_portrait);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_reply_content = holder.getView(R.id.tv_reply_content);
            TextView tv_content = holder.getView(R.id.tv_content);
            TextView tv_time = holder.getView(R.id.tv_time);
            View splitLine = holder.getView(R.id.split_line);
            final LinearLayout llReplyLayout = holder.getView(R.id.ll_reply_layout);
            // Rows are recycled, so each visibility is set explicitly on every bind.
            tv_reply_content.setVisibility(View.VISIBLE);
            // The divider is hidden only on the last row; with 3 items, position 2 hides it and
            // positions 0 and 1 show it.
            if (position >= dataList.size() - 1) {
                splitLine.setVisibility(View.GONE);
            } else {
                splitLine.setVisibility(View.VISIBLE);
            }
            tv_name.setText(qaBean.nickname + " ");
            tv_time.setText(TimeUtils.displayTimeHHMM(qaBean.time));
            // The question text is parsed as HTML, with non-breaking spaces and a reply label in a
            // font tag appended; tapping this view starts a reply.
            tv_content.setText(Html.fromHtml(qaBean.content + "&nbsp &nbsp</font><font color='#56adf5'>" + "回复" + "</font>"));
            // The default portrait is set first so a recycled row does not keep a previous user's
            // avatar while Glide loads.
            iv_portrait.setImageResource(R.mipmap.portrait);
            if (!TextUtils.isEmpty(qaBean.avatar)) {
                GlideApp.with(context).asBitmap()
                        .load(qaBean.avatar)
                        .centerCrop()
                        .into(new BitmapImageViewTarget(iv_portrait) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Wraps the loaded bitmap in a circular drawable instead of
                                // showing it square.
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                iv_portrait.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }
            // Builds one HTML string from all replies, each entry in its own font tag and prefixed
            // by a role label when one applies.
            StringBuilder replyStringBuilder = new StringBuilder();
            String roleName = "";
            ArrayList<ReplyBean> replyList = qaBean.getReplyList();
            for (int i = 0; i < replyList.size(); i++) {
                ReplyBean replyBean = replyList.get(i);
                // spadmin and admin map to two different labels; any other role gets no label,
                // only the content.
                if (replyBean.role.equals("spadmin")) {
                    roleName = "[老师]：";
                } else if (replyBean.role.equals("admin")) {
                    roleName = "[助教]：";
                } else {
                    roleName = "";
                }
                // The separator goes before every entry except the first, so 3 replies produce 2
                // breaks.
                if (i != 0) {
                    replyStringBuilder.append("<br/>");
                }
                if (!TextUtils.isEmpty(roleName)) {
                    replyStringBuilder.append("<font color='#56adf5'>" + roleName + "</font>" + "<font color='#666666'>" + replyBean.content + "</font>");
                } else {
                    replyStringBuilder.append("<font color='#666666'>" + replyBean.content + "</font>");
                }
            }
            String replyString = replyStringBuilder.toString();
            // With no replies the string stays empty and the whole reply block is hidden.
            if (!TextUtils.isEmpty(replyString)) {
                llReplyLayout.setVisibility(View.VISIBLE);
                tv_reply_content.setText(Html.fromHtml(replyString));
            } else {
                llReplyLayout.setVisibility(View.GONE);
            }
            tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View V) {
                    // Stores the tapped question's qid on the fragment so the next sendMessage
                    // carries it.
                    reply_qid = qaBean.qid;
                    if (onReplyListener != null) {
                        // A nickname equal to the assistant label gets the prompt without the
                        // student suffix; every other nickname gets the suffix.
                        if (qaBean.nickname.equals("助教")) {
                            onReplyListener.reply("回复" + qaBean.nickname);
                        } else {
                            onReplyListener.reply("回复" + qaBean.nickname + "同学");
                        }
                    }

                }
            });
        }
    }

    public void setOnReplyListener(OnReplyListener onReplyListener) {
        this.onReplyListener = onReplyListener;
    }

    /**
     * Called with the prompt text each time a question's content is tapped while a listener is
     * set.
     */
    public interface OnReplyListener {
        void reply(String replyContent);
    }
}
