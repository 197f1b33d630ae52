/*
 * Registers nine activity routes under the group cloud_live by putting each path into the atlas
 * map that the router reads when it resolves a path. Each key equals the path passed to
 * RouteMeta.build, so a lookup by path finds the entry with the matching destination class; a
 * repeated path would replace the earlier entry. A route whose fifth argument is a map declares
 * named parameters, each with a numeric type code; a route with null declares none. All nine
 * entries pass the same last two arguments, -1 and Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zalrerex.cloudliveapp.activity.CreateCourseActivity;
import com.zalrerex.cloudliveapp.activity.LifeActivity;
import com.zalrerex.cloudliveapp.activity.LiveActivity;
import com.zalrerex.cloudliveapp.activity.LiveRtcActivity;
import com.zalrerex.cloudliveapp.activity.ImportDocActivity;
import com.zalrerex.cloudliveapp.activity.LoginActivity;
import com.zalrerex.cloudliveapp.activity.MyCourseActivity;
import com.zalrerex.cloudliveapp.activity.SettingActivity;
import com.zalrerex.cloudliveapp.activity.VODResManageActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes of the group cloud_live, written in the form ARouter's compiler gives them.
 */
public class ARouter$$Group$$cloud_live implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The parameter maps recur: login and import_doc both declare DOC_PATH, while life, live_rtc
    // and live all declare exter_course, each name always with the same code.
    atlas.put("/cloud_live/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/cloud_live/login", "cloud_live", new HashMap<String, Integer>(){{put("DOC_PATH", 8); }}, -1, -2147483648));
    atlas.put("/cloud_live/my_course", RouteMeta.build(RouteType.ACTIVITY, MyCourseActivity.class, "/cloud_live/my_course", "cloud_live", null, -1, -2147483648));
    atlas.put("/cloud_live/life", RouteMeta.build(RouteType.ACTIVITY, LifeActivity.class, "/cloud_live/life", "cloud_live", new HashMap<String, Integer>(){{put("exter_course", 9); }}, -1, -2147483648));
    atlas.put("/cloud_live/live_rtc", RouteMeta.build(RouteType.ACTIVITY, LiveRtcActivity.class, "/cloud_live/live_rtc", "cloud_live", new HashMap<String, Integer>(){{put("exter_course", 9); }}, -1, -2147483648));
    atlas.put("/cloud_live/live", RouteMeta.build(RouteType.ACTIVITY, LiveActivity.class, "/cloud_live/live", "cloud_live", new HashMap<String, Integer>(){{put("exter_course", 9); }}, -1, -2147483648));
    atlas.put("/cloud_live/create_course", RouteMeta.build(RouteType.ACTIVITY, CreateCourseActivity.class, "/cloud_live/create_course", "cloud_live", null, -1, -2147483648));
    atlas.put("/cloud_live/vod_res_manager", RouteMeta.build(RouteType.ACTIVITY, VODResManageActivity.class, "/cloud_live/vod_res_manager", "cloud_live", null, -1, -2147483648));
    atlas.put("/cloud_live/setting", RouteMeta.build(RouteType.ACTIVITY, SettingActivity.class, "/cloud_live/setting", "cloud_live", null, -1, -2147483648));
    atlas.put("/cloud_live/import_doc", RouteMeta.build(RouteType.ACTIVITY, ImportDocActivity.class, "/cloud_live/import_doc", "cloud_live", new HashMap<String, Integer>(){{put("DOC_PATH", 8); }}, -1, -2147483648));
  }
}
