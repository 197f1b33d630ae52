/*
 * Converts an RtcApplyEntity or a MemberInfoBean into an RtcUserEntity by copying uid, xid, role
 * and nickname. Each public transfer overload checks for null and then calls its private copy
 * method.
 */
package com.zalrerex.cloudliveapp.activity;

import com.zalrerex.cloudlivepublish.model.bean.MemberInfoBean;
import com.zalrerex.cloudlivepublish.model.bean.RtcApplyEntity;
import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;

public class TransferRtcUserEntityUtils {

    public static RtcUserEntity transfer(RtcApplyEntity entity){
        // A null input gives a new RtcUserEntity with none of the four fields copied, instead of
        // null, so callers can use the result without a null check.
        if(entity == null){
            return new RtcUserEntity();
        }else{
            return rtcApplyEntity2RtcUserEntity(entity);
        }
    }

    public static RtcUserEntity transfer(MemberInfoBean bean){
        if(bean == null){
            return new RtcUserEntity();
        }else{
            return memberInfoBean2RtcUserEntity(bean);
        }
    }

    /**
     * RtcApplyEntity转rtcUserEntity
     * */
    private static RtcUserEntity rtcApplyEntity2RtcUserEntity(RtcApplyEntity entity){
        RtcUserEntity rtcUserEntity = new RtcUserEntity();
        // Fields are read through getters here, while the MemberInfoBean version reads public
        // fields directly.
        rtcUserEntity.setUid(entity.getUid());
        rtcUserEntity.setXid(entity.getXid());
        rtcUserEntity.setRole(entity.getRole());
        rtcUserEntity.setNickname(entity.getNickname());
        return rtcUserEntity;
    }

    /**
     * MemberInfoBean转rtcUserEntity
     * */
    private static RtcUserEntity memberInfoBean2RtcUserEntity(MemberInfoBean bean){
        RtcUserEntity rtcUserEntity = new RtcUserEntity();
        rtcUserEntity.setUid(bean.uid);
        rtcUserEntity.setXid(bean.xid);
        rtcUserEntity.setRole(bean.role);
        rtcUserEntity.setNickname(bean.nickname);
        return rtcUserEntity;
    }
}
