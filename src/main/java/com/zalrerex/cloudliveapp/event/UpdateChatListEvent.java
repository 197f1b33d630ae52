/*
 * Event carrying a list of ChatBean entries; the reference is stored as passed, so the receiver
 * sees the sender's list rather than a copy.
 */
package com.zalrerex.cloudliveapp.event;

import com.zalrerex.cloudlivepublish.model.bean.ChatBean;

import java.util.List;

/**
 * 发送完消息，更新聊天列表
 */
public class UpdateChatListEvent {
    private List<ChatBean> data;
    public UpdateChatListEvent(List<ChatBean> data) {
        this.data = data;
    }

    public List<ChatBean> getData() {
        return data;
    }

}
