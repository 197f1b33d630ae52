package com.zalrerex.cloudlivepublish.presenter;

/**
 * Commands addressed to single members of the room, for one live session; destroy ends the
 * session.
 */
public class MemberCommandSendManager {
    private static MemberCommandSendManager instance;

    public static synchronized MemberCommandSendManager getInstance() {
        if (instance == null) {
            instance = new MemberCommandSendManager();
        }
        return instance;
    }

    public void destroy() {
        synchronized (MemberCommandSendManager.class) {
            instance = null;
        }
    }
}
