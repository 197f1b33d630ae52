/*
 * Event carrying one boolean flag, set by the constructor and returned by getData.
 */
package com.zalrerex.cloudliveapp.event;

public class NotifyShowTabEvent {
    private boolean mIsShow = false;

    public NotifyShowTabEvent(boolean isShow) {
        this.mIsShow = isShow;
    }

    public boolean getData() {
        return mIsShow;
    }
}
