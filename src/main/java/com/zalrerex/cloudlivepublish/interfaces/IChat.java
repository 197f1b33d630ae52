package com.zalrerex.cloudlivepublish.interfaces;

import com.zalrerex.cloudlivepublish.model.bean.ChatBean;

import java.util.List;

/**
 * The room's chat.
 */
public interface IChat {

    interface ChatPresenter {
        void setUpdateChatListener(UpdateChatListener listener);

        void sendMessage(String msg, SendMessageCallback callback);

        void destroy();
    }

    /**
     * Gets the whole chat so far, oldest first, and its length, on the main thread.
     */
    interface UpdateChatListener {
        void onUpdateChatList(List<ChatBean> list, int totalNum);
    }

    interface SendMessageCallback {
        void onSendMessageSuccess();

        void sendMessageFail(int code, String msg);
    }
}
