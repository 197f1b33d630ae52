/*
 * Carries stream encoding settings deserialized from JSON by Gson, along with a list of bitrate
 * presets. Both classes are Serializable, so an instance can be put into a Bundle or Intent and
 * passed along.
 */
package com.zalrerex.cloudlivepublish.model.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StreamSetting implements Serializable{
    private static final long serialVersionUID = -5362403811930501509L;

    public int width;
    public int height;
    public int bitrate;
    public int fps;
    public int pushStatsInterval;
    /**
     * Gson reads this list from the JSON key bitrateConfig rather than from the field name.
     */
    @SerializedName("bitrateConfig")
    public List<BitrateConfig> bitrateConfigList;

    public static StreamSetting objectFromData(String str){
        return new Gson().fromJson(str, StreamSetting.class);
    }

    /**
     * A read-only preset: its fields have getters but no setters, so only Gson deserialization
     * fills them.
     */
    public static class BitrateConfig implements Serializable{
        private int width;
        private int height;
        private int bitrate;
        private int fps;
        private String desc;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getBitrate() {
            return bitrate;
        }

        public int getFps() {
            return fps;
        }

        public String getDesc() {
            return desc;
        }
    }
}
