/*
 * Shows chat messages in an anchored popup, sends typed messages through a chat presenter and
 * appends incoming messages to the list. The constructor creates the presenter, sizes the popup
 * from the screen, inflates the layout and binds the views. A null context therefore leaves
 * everything unset, and the inherited show does nothing. Tapping the message field opens a
 * full-width input dialog. Its send callback and the send button both go through sendMessage,
 * while the presenter's update callback appends messages, scrolls to the last one and sets an
 * optional badge. release must come last, since it destroys the presenter.
 */
package com.zalrerex.cloudliveapp.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.InputTextMsgDialog;
import com.zalrerex.cloudliveapp.view.adapter.RtcChatAdapter;
import com.zalrerex.cloudlivepublish.interfaces.IChat;
import com.zalrerex.cloudlivepublish.model.bean.ChatBean;
import com.zalrerex.cloudlivepublish.presenter.ChatPresenterImpl;
import com.zalrerex.common.utils.DensityUtils;
import com.zalrerex.widget.PopView;

import java.lang.ref.WeakReference;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

public class ChatPopManager extends BaseManager implements InputTextMsgDialog.OnTextSendListener, IChat.UpdateChatListener {
    private RtcChatAdapter chatAdapter;
    @BindView(R.id.chat_message_list)
    ListView mChatLV;
    @BindView(R.id.chat_message_edit)
    TextView mChatMessageTV;
    @BindView(R.id.send_message_btn)
    Button sendMessageBtn;
    private ChatPresenterImpl chatPresenter;
    private InputTextMsgDialog inputTextMsgDialog;
    private QBadgeView qBadgeView;

    /**
     * A null context returns before any field is set, so basePopView stays null and show and
     * dismiss do nothing. On a 1920 by 1080 screen the popup is 652 by 810 pixels, because the int
     * cast truncates 652.8.
     */
    public ChatPopManager(Context context) {
        if (context == null) return;
        // The presenter is built without the context, so it can be created before the weak
        // reference is stored.
        initChatPresenter();
        contextWeakReference = new WeakReference<>(context);
        popWidth = (int) (DensityUtils.getScreenWidth(getContext()) * 0.34);
        popHeight = (int) (DensityUtils.getScreenHeight(getContext()) * 0.75);
        initView();
    }

    private void initChatPresenter() {
        if (chatPresenter == null) {
            chatPresenter = new ChatPresenterImpl();
            chatPresenter.setUpdateChatListener(this);
        }
    }

    /**
     * The popup is built non-focusable, and text entry goes through the separate input dialog.
     * ButterKnife.bind must run before setAdapter, because setAdapter uses the bound list view.
     */
    public void initView() {
        View view = View.inflate(getContext(), R.layout.adapter_small_room_chat, null);
        basePopView = new PopView(getContext())
                .setContentView(view, popWidth, popHeight)
                .setFocusable(false)
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .setFocusAndOutsideEnable(true)
                .createPopup();
        ButterKnife.bind(this, view);
        setAdapter();
    }

    private void setAdapter() {
        chatAdapter = new RtcChatAdapter(getContext());
        mChatLV.setAdapter(chatAdapter);
    }

    /**
     * Appends the batch, then selects the last row so the list shows the newest message; with five
     * rows after appending, row 4 is selected.
     */
    public void receiveMessage(List<ChatBean> list) {
        if (chatAdapter != null)
            chatAdapter.appendList(list);
        if (mChatLV != null)
            mChatLV.setSelection(chatAdapter.getCount() - 1);
    }

    public void inputTextMsgDialogDismiss() {
        if (inputTextMsgDialog != null) {
            inputTextMsgDialog.dismiss();
        }
    }

    /**
     * Tapping the message field builds the input dialog if needed, widens it to the display and
     * shows it. The send button sends the field's text only when it is non-empty, and it clears
     * the dialog's text right after the request starts, without waiting for the result.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_message_edit:
                initChatSoftDialog();
                resetFullScreenDialogWH();
                if (inputTextMsgDialog != null)
                    inputTextMsgDialog.show();
                break;
            case R.id.send_message_btn:
                if (!TextUtils.isEmpty(mChatMessageTV.getText())) {
                    sendMessage(mChatMessageTV.getText().toString());
                    if (inputTextMsgDialog != null) {
                        inputTextMsgDialog.clearMsg();
                    }
                }
                break;
        }
    }

    /**
     * The dialog is built once and reused; it is cancelable and resizes its window for the
     * keyboard, where the popup pans instead.
     */
    private void initChatSoftDialog() {
        if (inputTextMsgDialog == null) {
            inputTextMsgDialog = new InputTextMsgDialog(getContext(), R.style.InputDialog);
            inputTextMsgDialog.setOnTextSendListener(this);
            inputTextMsgDialog.setCancelable(true);
            inputTextMsgDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Casts the context to Activity, so the manager must be created with an Activity context. The
     * dialog width is reset to the full display width each time the dialog is opened.
     */
    private void resetFullScreenDialogWH() {
        if (inputTextMsgDialog != null && getContext() != null) {
            Display disp = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
            Window window = inputTextMsgDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = disp.getWidth();
            inputTextMsgDialog.getWindow().setAttributes(lp);
        }
    }

    //点击发送
    @Override
    public void onChatMessageSend(String message) {
        sendMessage(message);
    }

    @Override
    public void onChatMessage(String text) {
        mChatMessageTV.setText(text);
        sendMessageBtn.setBackgroundColor(getContext().getResources().getColor(R.color.activity_small_scheme));
    }

    /**
     * 发送聊天消息到服务器
     */
    private void sendMessage(String text) {
        // Returns without sending after release, which nulls the presenter.
        if (chatPresenter == null) {
            return;
        }
        // On success the field is emptied and the button returns to its default colour. On failure
        // a non-empty message is toasted, but only while the context is still reachable.
        chatPresenter.sendMessage(text, new IChat.SendMessageCallback() {
            @Override
            public void onSendMessageSuccess() {
                mChatMessageTV.setText("");
                sendMessageBtn.setBackgroundColor(getContext().getResources().getColor(R.color.send_message_btn_default_bg));
            }

            @Override
            public void sendMessageFail(int code, String msg) {
                if (!TextUtils.isEmpty(msg) && getContext() != null) {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onUpdateChatList(List<ChatBean> chatBean, int size) {
        receiveMessage(chatBean);
        if (qBadgeView != null) {
            qBadgeView.setBadgeNumber(isShow() ? 0 : -1);
        }
    }

    /**
     * The badge is optional; without it, updates reach only the list.
     */
    public void addRedView(QBadgeView qBadgeView) {
        this.qBadgeView = qBadgeView;
    }

    @Override
    public void release() {
        super.release();
        qBadgeView = null;
        if (chatPresenter != null) {
            chatPresenter.destroy();
            chatPresenter = null;
        }
    }
}
