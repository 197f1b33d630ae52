package com.zalrerex.cloudlivepublish.interfaces;

import com.zalrerex.cloudlivepublish.model.bean.QABean;

import java.util.List;

/**
 * The room's questions and the teacher's replies.
 */
public interface IQA {

    interface QAPresenter {
        void setUpdateQAListener(UpdateQAListener listener);

        /**
         * Replies to the question qid ("0" when none was chosen).
         */
        void sendMessage(String content, String qid, SendMessageCallback callback);

        void destroy();
    }

    /**
     * Gets every question so far, oldest first, and how many of them are new since the last
     * update, on the main thread.
     */
    interface UpdateQAListener {
        void updateQAList(List<QABean> list, int waitNum);
    }

    interface SendMessageCallback {
        void onSendMessageSuccess();

        void onSendMessageFail(int errCode, String msg);
    }
}
