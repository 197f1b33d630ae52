/*
 * Event carrying a list of picture strings; the list is stored by reference, not copied.
 */
package com.zalrerex.cloudliveapp.event;

import java.util.List;

/**
 * 课件图片列表事件
 */

public class GetPictureListEvent {
    private List<String> data;
    public GetPictureListEvent(List<String> data) {
        this.data = data;
    }

    public List<String> getData() {
        return data;
    }
}
