/*
 * A chat list adapter that keeps its own list of messages, shown oldest first. appendList adds the
 * messages it does not already hold and then refreshes the list.
 */
package com.zalrerex.cloudliveapp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudlivepublish.model.bean.ChatBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat pop's messages, oldest first: the sender's name over the text.
 */
public class RtcChatAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * The adapter's own copy; appendList only adds to it and never removes.
     */
    private final List<ChatBean> messages = new ArrayList<>();

    public RtcChatAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Adds the messages not shown yet; the chat presenter hands over the whole chat each time.
     */
    public void appendList(List<ChatBean> list) {
        if (list == null) return;
        for (ChatBean message : list) {
            // Duplicates are skipped through contains, which relies on ChatBean's equals. Each
            // check scans the whole list, so one append takes time that grows with the square of
            // the chat's length.
            if (!messages.contains(message)) messages.add(message);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatBean getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused and only their two texts are set again.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_rtc_chat, parent, false);
        ChatBean message = messages.get(position);
        ((TextView) view.findViewById(R.id.rtc_chat_name_tv)).setText(message.nickname);
        ((TextView) view.findViewById(R.id.rtc_chat_msg_tv)).setText(message.msg);
        return view;
    }
}
