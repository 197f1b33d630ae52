/*
 * Contract for a layout that positions the given users and returns the result.
 */
package com.zalrerex.cloudlivepublish.rtc.layout;

/**
 * 合流布局接口
 */

public interface LayoutStrategy<T> {
    T layout(T users);
}
