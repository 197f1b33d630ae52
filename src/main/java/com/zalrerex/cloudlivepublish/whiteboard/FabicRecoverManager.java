package com.zalrerex.cloudlivepublish.whiteboard;

/**
 * The address of the document on the board in this process, which a later recovery loads
 * before the one in the room's saved step.
 */
public final class FabicRecoverManager {
    private static String docUrl;

    private FabicRecoverManager() {
    }

    public static synchronized String getDocUrl() {
        return docUrl;
    }

    public static synchronized void setDocUrl(String url) {
        docUrl = url;
    }
}
