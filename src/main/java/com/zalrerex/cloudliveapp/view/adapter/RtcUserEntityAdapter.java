/*
 * Presents a member info bean as an RtcUserEntity by reading xid, role, nickname and uid from the
 * wrapped bean; with a null bean it returns -1 for xid and empty strings for the rest.
 */
package com.zalrerex.cloudliveapp.view.adapter;

import com.zalrerex.cloudlivepublish.model.bean.MemberInfoBean;
import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;

public class RtcUserEntityAdapter extends RtcUserEntity {
    private MemberInfoBean memberInfoBean;

    public RtcUserEntityAdapter(MemberInfoBean memberInfoBean) {
        this.memberInfoBean = memberInfoBean;
    }

    @Override
    public int getXid() {
        return memberInfoBean==null?-1:memberInfoBean.xid;
    }

    @Override
    public String getRole() {
        return memberInfoBean==null?"":memberInfoBean.role;
    }

    @Override
    public String getNickname() {
        return memberInfoBean==null?"":memberInfoBean.nickname;
    }

    @Override
    public String getUid() {
        return memberInfoBean==null?"":memberInfoBean.uid;
    }

}
