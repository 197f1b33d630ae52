/*
 * Holds a viewing mode's display text, mode type and scene-switch type, all set by the constructor
 * and all publicly mutable.
 */
package com.zalrerex.cloudliveapp.entity;

/**
 * 学员端观看模式
 */

public class ModeEntity {

    /**
     * 文字
     */
    public String name;
    /**
     * 模式类型
     */
    public int modeType;

    /**
     * 竖屏场景切换模式 多路视频中
     */
    public int scenesType;

    public ModeEntity(String name, int modeType, int scenesType) {
        this.modeType = modeType;
        this.name = name;
        this.scenesType = scenesType;
    }
}
