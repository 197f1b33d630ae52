/*
 * Mirrors the room's questions in qaList, keyed by qid. Each question or answer event replaces the
 * stored question with that qid, or appends it, on the main looper. The listener then gets a copy
 * of the list plus how many new questions the event counts for: 1 for a question, 0 for an answer.
 * Replies go out as qa:reply requests, and their acknowledgement reaches the send callback through
 * the main handler. The listeners registered in the constructor stay on SocketManager until
 * destroy, which also drops posted updates.
 */
package com.zalrerex.cloudlivepublish.presenter;

import android.os.Handler;
import android.os.Looper;

import com.zalrerex.cloudlivepublish.interfaces.IQA;
import com.zalrerex.cloudlivepublish.model.bean.QABean;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The room's questions over the room connection: keeps every question the room passes on
 * (qa:question) as it stands after each reply (qa:answer), and sends the host's replies
 * (qa:reply, acknowledged).
 */
public class QAPresenterImpl implements IQA.QAPresenter {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<QABean> qaList = new ArrayList<>();
    private IQA.UpdateQAListener updateQAListener;

    private final Emitter.Listener questionListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            update(args, 1);
        }
    };

    private final Emitter.Listener answerListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            update(args, 0);
        }
    };

    /**
     * Both event listeners are registered here, so an instance receives events from construction
     * until destroy.
     */
    public QAPresenterImpl(IQA.UpdateQAListener listener) {
        updateQAListener = listener;
        SocketManager.getInstance().on("qa:question", questionListener);
        SocketManager.getInstance().on("qa:answer", answerListener);
    }

    /**
     * Puts the question in the list, in place of its earlier state if there is one, and tells
     * the listener with newNum new questions.
     */
    private void update(Object[] args, final int newNum) {
        if (args.length == 0 || args[0] == null) {
            return;
        }
        // Parsing runs before the post; only the list change is posted, so qaList changes happen
        // on the main thread.
        final QABean qa = QABean.objectFromData(args[0].toString());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                // Linear search by qid. An answer for an unseen qid is appended like a new
                // question but still counts as 0 new.
                while (index < qaList.size() && qaList.get(index).qid != qa.qid) {
                    index++;
                }
                if (index < qaList.size()) {
                    qaList.set(index, qa);
                } else {
                    qaList.add(qa);
                }
                if (updateQAListener != null) {
                    updateQAListener.updateQAList(new ArrayList<>(qaList), newNum);
                }
            }
        });
    }

    @Override
    public void setUpdateQAListener(IQA.UpdateQAListener listener) {
        updateQAListener = listener;
    }

    /**
     * The callback hears the room's answer on the main thread.
     */
    @Override
    public void sendMessage(String content, String qid, final IQA.SendMessageCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("content", content);
            data.put("qid", qid);
        } catch (JSONException e) {
            // If the payload cannot be built, nothing is sent and the callback is never called.
            return;
        }
        SocketManager.getInstance().request("qa:reply", data, mainHandler, new SocketManager.Reply() {
            @Override
            public void onReply(JSONObject reply) {
                // A missing code reads as -1 and so counts as failure.
                int code = reply.optInt("code", -1);
                if (code == 0) {
                    callback.onSendMessageSuccess();
                } else {
                    callback.onSendMessageFail(code, reply.optString("msg", "发送失败"));
                }
            }
        });
    }

    @Override
    public void destroy() {
        SocketManager.getInstance().off("qa:question", questionListener);
        SocketManager.getInstance().off("qa:answer", answerListener);
        updateQAListener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
