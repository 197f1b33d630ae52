package com.zalrerex.cloudlivepublish.presenter;

/**
 * Commands addressed to single members of the room, for one live session; destroy ends the
 * session.
 */
public class MemberCommendSendManager {
    private static MemberCommendSendManager instance;

    public static synchronized MemberCommendSendManager getInstance() {
        if (instance == null) {
            instance = new MemberCommendSendManager();
        }
        return instance;
    }

    public void destroy() {
        synchronized (MemberCommendSendManager.class) {
            instance = null;
        }
    }
}
