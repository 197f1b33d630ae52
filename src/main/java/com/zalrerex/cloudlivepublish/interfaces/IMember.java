package com.zalrerex.cloudlivepublish.interfaces;

import com.zalrerex.cloudlivepublish.model.bean.MemberInfoBean;

import java.util.List;

/**
 * The room's online members. Listeners are called on the main thread.
 */
public interface IMember {

    interface MemberPresenter {
        void setUpdateMemberListener(UpdateMemberListener listener);

        void getMemberList(GetMemberListCallback callback);

        void destroy();
    }

    /**
     * The count and the list after each change.
     */
    interface UpdateMemberListener {
        void onUpdateMemberNum(int num);

        void onUpdateMemberList(List<MemberInfoBean> list);
    }

    /**
     * Each join and leave, and the room's total with them.
     */
    interface MemberListener {
        void onMemberJoin(MemberInfoBean info);

        void onMemberLeave(MemberInfoBean info);

        void onMemerTotal(int total);
    }

    interface GetMemberListCallback {
        void success(List<MemberInfoBean> list);

        void fail(String errMsg);
    }
}
