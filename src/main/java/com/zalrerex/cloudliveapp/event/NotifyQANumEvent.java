/*
 * Event carrying one integer count, set by the constructor and returned by getData.
 */
package com.zalrerex.cloudliveapp.event;

public class NotifyQANumEvent {
    private int num = 0;
    public NotifyQANumEvent(int num) {
        this.num = num;
    }

    public int getData() {
        return num;
    }
}
