package com.zalrerex.cloudlivepublish.model.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A student's question with the replies given so far; time in seconds since the epoch, content
 * may hold HTML.
 */
public class QABean {
    public int qid;
    public String nickname;
    public String avatar;
    public String content;
    public long time;
    private ArrayList<ReplyBean> replyList;

    public ArrayList<ReplyBean> getReplyList() {
        if (replyList == null) {
            replyList = new ArrayList<>();
        }
        return replyList;
    }

    public static QABean objectFromData(String str) {
        return new Gson().fromJson(str, QABean.class);
    }
}
