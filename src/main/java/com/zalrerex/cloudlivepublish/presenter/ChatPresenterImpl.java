/*
 * The constructor subscribes to chat:msg on the shared SocketManager, so destroy must be called to
 * unsubscribe. Incoming messages are parsed on the socket's thread but appended on the main
 * thread, which keeps chatList on that one thread. The listener gets a copy of the list and its
 * new size. sendMessage reports the room's acknowledgement on the main thread through mainHandler.
 */
package com.zalrerex.cloudlivepublish.presenter;

import android.os.Handler;
import android.os.Looper;

import com.zalrerex.cloudlivepublish.interfaces.IChat;
import com.zalrerex.cloudlivepublish.model.bean.ChatBean;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The room's chat over the room connection: sends the host's messages (chat:send, acknowledged)
 * and keeps every message the room passes on (chat:msg, the host's own included).
 */
public class ChatPresenterImpl implements IChat.ChatPresenter {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ChatBean> chatList = new ArrayList<>();
    private IChat.UpdateChatListener updateChatListener;

    private final Emitter.Listener messageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Events without a payload are dropped.
            if (args.length == 0 || args[0] == null) {
                return;
            }
            final ChatBean chat = ChatBean.objectFromData(args[0].toString());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    chatList.add(chat);
                    if (updateChatListener != null) {
                        // A copy, so later appends do not change a list the view is holding.
                        updateChatListener.onUpdateChatList(new ArrayList<>(chatList), chatList.size());
                    }
                }
            });
        }
    };

    public ChatPresenterImpl() {
        SocketManager.getInstance().on("chat:msg", messageListener);
    }

    @Override
    public void setUpdateChatListener(IChat.UpdateChatListener listener) {
        updateChatListener = listener;
    }

    /**
     * The callback hears the room's answer on the main thread.
     */
    @Override
    public void sendMessage(String msg, final IChat.SendMessageCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg", msg);
        } catch (JSONException e) {
            // If the message cannot be put, nothing is sent and the callback is never called.
            return;
        }
        SocketManager.getInstance().request("chat:send", data, mainHandler, new SocketManager.Reply() {
            @Override
            public void onReply(JSONObject reply) {
                // A reply without code reads as -1 and counts as a failure; when msg is missing
                // too, the default text is passed on.
                int code = reply.optInt("code", -1);
                if (code == 0) {
                    callback.onSendMessageSuccess();
                } else {
                    callback.sendMessageFail(code, reply.optString("msg", "发送失败"));
                }
            }
        });
    }

    @Override
    public void destroy() {
        SocketManager.getInstance().off("chat:msg", messageListener);
        updateChatListener = null;
        // Drops appends still queued, so messages already received do not reach chatList after
        // destroy.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
