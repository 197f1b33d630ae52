package com.zalrerex.update.update;

/**
 * 更新配置
 */
public class UpdateConfig {
    /**
     * App更新数据地址
     */
    public String appUpdateUrl;
}
