/*
 * Process-wide static store for the current user, live course and stream setting. These are kept
 * in memory and written through to a CacheManager under fixed keys so they can be restored later.
 * init must run first: it keeps the application context, opens the cache and reloads saved values,
 * and the three setters use the cache without a null check. Media config and upload server data
 * live only in memory.
 */
package com.zalrerex.cloudlivepublish.model;

import android.app.Application;
import android.content.Context;

import com.zalrerex.cloudlivepublish.cache.CacheManager;
import com.zalrerex.cloudlivepublish.configs.VODConfig;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;
import com.zalrerex.cloudlivepublish.model.bean.DefaultAvatarBean;
import com.zalrerex.cloudlivepublish.model.bean.StreamSetting;
import com.zalrerex.cloudlivepublish.model.bean.UploadServerBean;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;

public class DataRepository {
    public static Context mContext;
    public static final String SP_NAME = "sp_huantuo";

    private static CacheManager cache;
    public static final String SP_ISOPENDRAW_KEY = "sp_isOpenDraw";
    public static final String SP_ISOPENSKINBLUR_KEY = "sp_isOpenSkinBlur";
    public static final String SP_ISUPLOADAUTO_KEY = "sp_isUploadAuto";
    public static boolean isOpenDraw = true;//默认开启画笔
    public static boolean isSkinBlur = false;//美颜
    public static boolean isUploadAuto = true;//自动上传

    public static boolean isLoad;

    private static StreamSetting streamSetting;
    private static CourseBean liveCourse;
    private static UserBean user;
    private static MediaConfig mediaConfig;
    private static UploadServerBean uploadServerBean;
    public static String avatarHost;
    public static DefaultAvatarBean defaultAvatar;  //默认头像

    public static void init(Context context) {
        // Keeping the application context rather than the caller's keeps an activity out of this
        // static field.
        mContext = (Application) context.getApplicationContext();
        cache = CacheManager.get(context);
        // Resetting the flag makes each init reload from the cache, even if an earlier load
        // already ran.
        isLoad = false;
        loadFromCache();
    }

    /**
     * Reads once per init and restores the course, user and stream setting. Later calls return at
     * once, even if those values were null.
     */
    public static void loadFromCache() {
        if (isLoad) {
            return;
        }
        if (cache == null) {
            // Returning before isLoad is set means a call made before init does not block the load
            // that init performs.
            return;
        }
        liveCourse = (CourseBean) cache.getAsObject("cloudLive_live_course");
        user = (UserBean) cache.getAsObject("cloudLive_user");
        streamSetting = (StreamSetting) cache.getAsObject("stream_setting");
        isLoad = true;

        // Copies the user's bid, avatar host and default avatar into globals, as setUser does.
        if (user != null) {
            VODConfig.bid = user.bid;
            avatarHost = user.avatarHost;
            defaultAvatar = user.defaultAvatar;
        }
    }

    public static Context getContext() {
        return mContext;
    }

    public static StreamSetting getStreamSetting() {
        // The lazy reload only has effect before the first load. After that, loadFromCache returns
        // at once and a null value stays null.
        if (streamSetting == null) {
            loadFromCache();
        }
        return streamSetting;
    }

    public static void setStreamSetting(StreamSetting streamSetting) {
        DataRepository.streamSetting = streamSetting;
        cache.put("stream_setting", DataRepository.streamSetting);
    }

    public static CourseBean getLiveCourse() {
        if (liveCourse == null) {
            loadFromCache();
        }
        return liveCourse;
    }

    public static void setLiveCourse(CourseBean liveCourse) {
        DataRepository.liveCourse = liveCourse;
        cache.put("cloudLive_live_course", DataRepository.liveCourse);
    }

    public static UserBean getUser() {
        if (user == null) {
            loadFromCache();
        }
        return user;
    }

    public static void setUser(UserBean user) {
        DataRepository.user = user;
        cache.put("cloudLive_user", DataRepository.user);
        // A null user is cached as such but leaves VODConfig.bid, avatarHost and defaultAvatar at
        // their previous values.
        if (DataRepository.user != null) {
            VODConfig.bid = user.bid;
            avatarHost = user.avatarHost;
            defaultAvatar = user.defaultAvatar;
        }
    }

    public static void setMediaConfig(MediaConfig mediaConfig) {
        DataRepository.mediaConfig = mediaConfig;
    }

    public static MediaConfig getMediaConfig() {
        return mediaConfig;
    }

    public static void setUploadServerBean(UploadServerBean uploadServerBean) {
        DataRepository.uploadServerBean = uploadServerBean;
    }

    public static UploadServerBean getUploadServerBean() {
        return uploadServerBean;
    }

    /**
     * Drops the in-memory user and course and four cache entries. It leaves streamSetting,
     * mediaConfig and isLoad as they are, so getStreamSetting keeps returning the old value until
     * it is set again or init runs.
     */
    public static void clear() {
        user = null;
        liveCourse = null;
        if (cache == null)
            return;
        cache.remove("cloudLive_user");
        cache.remove("cloudLive_live_course");
        cache.remove("stream_setting");
        cache.remove("media_config");
    }
}
