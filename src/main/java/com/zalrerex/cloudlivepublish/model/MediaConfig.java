/*
 * Holds the push configuration for one live session: the list of RTMP servers, which one is
 * current, the push mode and a short list of candidate IPs for that server. The constructor and
 * changeNextCDN pick a server through applyCurrentServer, which resets the mode and the IP list.
 * parseNGBResult or setNGBIPArray replace the IP list, toNextNgbIP steps through it, and
 * getRtmpPushUrl builds the address from whatever is current. The URL builder also records in
 * kcpProxyed whether the last address went through the local proxy.
 */
package com.zalrerex.cloudlivepublish.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalrerex.cloudlivepublish.model.gson.DNNGBGson;
import com.zalrerex.cloudlivepublish.model.gson.LiveGson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @描述 推流流媒体相关数据类
 */
public class MediaConfig implements Serializable {

    public static final String PUSH_MODE_IP = "ip";
    public static final String PUSH_MODE_DNS = "dns";
    public static final String PUSH_MODE_NGB = "ngb";
    public int currentCameraVideIndex = 1;//当前摄像头编号 从1开始


    /**
     * Servers with v at or above this value use path as the stream id, while older ones get a
     * camera suffix appended.
     */
    private static int minRtmpVersion = 2;
    private LiveGson.LiveData.NewRtmpServerData currentServer;
    private List<LiveGson.LiveData.NewRtmpServerData> rtmpServers;
    private LiveGson.LiveData liveData;
    private static final long serialVersionUID = -1760563991170693814L;

    private String pushMode;
    private int cdnIndex = 0;//默认

    /**
     * The IP that was in use before the last server or mode change; it becomes null when no IP was
     * selected at that moment.
     */
    private String lastPushIP = "";
    private boolean kcpProxyed = false;
    private String[] ngbIPArray = null;
    private int ngbIPIndex = 0;
    private boolean proxyDisabled;

    /**
     * liveData.rtmpServers must hold at least one server, because applyCurrentServer reads index
     * 0.
     */
    public MediaConfig(LiveGson.LiveData liveData) {
        this.liveData = liveData;
        this.rtmpServers = liveData.rtmpServers;
        cdnIndex = 0;
        applyCurrentServer();
    }

    /**
     * currentServer is assigned first because isStartKcpProxy reads it. Any mode other than ip
     * becomes ip while the server's proxy is active, and the IP list restarts as the server's
     * single ip, or null when it has none.
     */
    private void applyCurrentServer() {
        currentServer = rtmpServers.get(cdnIndex);
        pushMode = currentServer.pushMode;
        if (!PUSH_MODE_IP.equals(pushMode)) {
            pushMode = !isStartKcpProxy() ? pushMode : PUSH_MODE_IP;
        }
        ngbIPArray = TextUtils.isEmpty(currentServer.ip) ? null : new String[]{currentServer.ip};
        ngbIPIndex = 0;
    }

    /*切换CDN*/
    public void changeNextCDN() {
        // Wraps around: with three servers the index goes 0, 1, 2 and then back to 0. hasNextCDN
        // is false at the last server even though this call still moves on.
        if (cdnIndex < rtmpServers.size() - 1) {
            cdnIndex++;
        } else {//回到第一个
            cdnIndex = 0;
        }
        // Clearing proxyDisabled lets the new server use its proxy again. lastPushIP is read from
        // the old server before applyCurrentServer replaces its IP list.
        this.proxyDisabled = false;//重置
        lastPushIP = getCurrentNgbIP();
        applyCurrentServer();
    }

    /*
     * @描述 禁用加速，使用原始方式推流
     */
    public void changeNoProxyCDN() {
        this.proxyDisabled = true;
    }

    /*
     * @描述 推流对应的视频编号
     */
    public String getCameraRecordID() {
        return "video_1";
    }

    /*
     * @描述 当前选中的IP地址
     */
    public String getCurrentNgbIP() {
        if (ngbIPArray != null && ngbIPIndex < ngbIPArray.length) {
            return ngbIPArray[ngbIPIndex];
        }
        return null;
    }

    /*
     * @描述 获取转调端点，用于推流
     */
    public String getCurrentPushHost() {
        return currentServer.host;
    }

    /*
     * @描述 返回上一次的推流IP
     */
    public String getLastPushIP() {
        return lastPushIP;
    }

    public String getLiveId() {
        return liveData.liveid;
    }

    /*
     * @描述NGB推流地址
     */
    public String getNGBUrl(String ip, String host, String app, String streamPath, String suffix) {
        StringBuilder builder = new StringBuilder("rtmp://");
        builder.append(ip)
                .append("/")
                .append(host)
                .append("/")
                .append(app)
                .append("/")
                .append(streamPath)
                .append(TextUtils.isEmpty(suffix) ? "" : "?" + suffix);
        return builder.toString();
    }

    /*
     * @描述 获取原始方式的推流地址
     */
    public String getOriginallyUrl(String host, String app, String streamPath, String suffix) {
        StringBuilder builder = new StringBuilder("rtmp://");
        builder.append(host).append("/").append(app).append("/").append(streamPath)
                .append(TextUtils.isEmpty(suffix) ? "" : "?" + suffix);
        return builder.toString();
    }

    /*
     * @描述 当前推流方式
     */
    public String getPushMode() {
        return pushMode;
    }

    /*
     * @描述 获取NGB参数
     */
    public Map<String, String> getReqestNGBHeads() {
        Map<String, String> head = null;
        // Only type 4 servers get headers, and any other type returns null. WS_URL carries the
        // host-based push URL for the current stream id and query.
        if (currentServer.type == 4) {
            head = new HashMap<>();
            String jsid = getRtmpID_Camera();
            head.put("WS_URL", getOriginallyUrl(currentServer.host, currentServer.app, jsid, currentServer.query));
            head.put("WS_RETIP_NUM", "4");
            head.put("WS_URL_TYPE", "1");
        }
        return head;
    }

    /*
     * @描述 获取NGB请求地址
     */
    public String getRequestNGBIPUrl() {
        // Returns a lookup address for types 4 and 1 and null for any other type, which
        // parseNGBResult likewise treats as having no IP list.
        if (currentServer.type == 4) {
            return "https://sdkoptedge.chinanetcenter.com";
        } else if (currentServer.type == 1) {
            return "http://dnlive.fastcdn.com/tflivepush";
        }
        return null;
    }

    /*
     * @描述 获取视频编号的rtmpID
     */
    public String getRtmpID_Camera() {
        if (currentServer == null) return "";
        // e.g. path abc gives abc when v is 2 or more and abc_video_1 below that; with no server
        // selected the id is empty.
        return currentServer.v >= minRtmpVersion ? currentServer.path : currentServer.path + "_" + getCameraRecordID();
    }

    public LiveGson.LiveData.RtmpProxy getRtmpProxy() {
        return currentServer == null ? null : currentServer.rtmpProxy;
    }

    /*
     * @描述 获取拉流端点
     */
    public String getRtmpPullHost() {
        return "rtmp://" + currentServer.hostGet + "/" + currentServer.app;
    }

    /*
     * @描述 获取推流地址
     */
    public String getRtmpPushUrl() {
        String ip = getCurrentNgbIP();
        // The IP is used only in ip or ngb mode and only when one is selected. In dns mode, or
        // with an empty list, the host-based address is used instead.
        if ((PUSH_MODE_IP.equals(pushMode) || PUSH_MODE_NGB.equals(pushMode)) && !TextUtils.isEmpty(ip)) {
            return buildRtmpPushUrl(getRtmpID_Camera(), ip);
        } else {
            return buildRtmpPushUrl(getRtmpID_Camera(), "");
        }

    }

    /*
     * @描述 当前选中的服务器是否有下个服务器
     */
    public boolean hasNextCDN() {
        return rtmpServers != null && cdnIndex < rtmpServers.size() - 1;
    }

    /*
     * @描述推流地址是否使用kcp代理
     */
    public boolean isKcpProxyed() {
        return kcpProxyed;
    }

    /*
     * @描述 是否开启kcp加速
     */
    public boolean isStartKcpProxy() {
        return currentServer != null && currentServer.rtmpProxy != null && !proxyDisabled;
    }

    /*
     * @描述 ngb列表是否为空
     */
    public boolean ngbIPIsEmpty() {
        return ngbIPArray == null || ngbIPArray.length == 0;
    }

    /*
     * @描述 生成推流地址
     */
    private String buildRtmpPushUrl(String rtmpID, String ip) {
        kcpProxyed = false;
        // Without an active proxy the address goes straight to the server, through the given IP
        // when there is one. With the proxy, the stream goes to the local proxy endpoint written
        // below, with the server's host and app in the path.
        if (proxyDisabled || !isStartKcpProxy()) {
            //有NGB IP时使用NGB地址
            if (!TextUtils.isEmpty(ip)) {
                return getNGBUrl(ip, currentServer.host, currentServer.app, rtmpID, currentServer.query);
            } else {
                return getOriginallyUrl(currentServer.host, currentServer.app, rtmpID, currentServer.query);
            }
        } else {
            kcpProxyed = true;
            if (currentServer == null) return "";
            StringBuilder builder = new StringBuilder("rtmp://127.0.0.1:9527/");
            builder.append(currentServer.host)
                    .append("/")
                    .append(currentServer.app)
                    .append("/")
                    .append(rtmpID)
                    .append(!TextUtils.isEmpty(currentServer.query) ? "?" + currentServer.query : "");
            return builder.toString();
        }
    }

    /*
     * @描述 解析NGB IP列表
     */
    public void parseNGBResult(String ngbInfo) {
        // An empty result leaves the current list untouched, while an unlisted server type, or a
        // type 1 reply with no IPs, clears the list.
        if (TextUtils.isEmpty(ngbInfo)) return;
        String[] ngbIPArray = null;
        if (currentServer.type == 4) {
            // Type 4 replies are plain text with one IP per line.
            ngbIPArray = ngbInfo.split("\n");
        } else if (currentServer.type == 1) {
            DNNGBGson dnngbGson = new Gson().fromJson(ngbInfo, DNNGBGson.class);
            if (dnngbGson != null) {
                List<String> ips = new ArrayList<>();
                // Suggested IPs come first, followed by the backups.
                if (dnngbGson.sug != null && dnngbGson.sug.size() > 0) {
                    ips.addAll(dnngbGson.sug);
                }

                if (dnngbGson.bak != null && dnngbGson.bak.size() > 0) {
                    ips.addAll(dnngbGson.bak);
                }

                int except = 4;//最多取4个
                // Drops entries from the end until four remain, e.g. six IPs lose the last two.
                for (int i = ips.size(); i > except; i--) {
                    ips.remove(i - 1);
                }
                if (ips.size() > 0) {
                    ngbIPArray = ips.toArray(new String[ips.size()]);
                }
            }
        }

        this.setNGBIPArray(ngbIPArray);
    }

    /*
     * @描述 设置NGB地址列表
     */
    public void setNGBIPArray(String[] array) {
        this.ngbIPArray = array;
        this.ngbIPIndex = 0;
    }

    /*
     * @描述 设置推流模式
     */
    public void setPushMode(String pushMode) {
        // An empty or unchanged mode is ignored. On a change the current IP is saved as
        // lastPushIP, and ngb or dns mode drops the IP list, so a new one must be set before any
        // IP is used again.
        if (!TextUtils.isEmpty(pushMode) && !pushMode.equals(this.pushMode)) {
            lastPushIP = getCurrentNgbIP();
            this.pushMode = pushMode;
            if (PUSH_MODE_NGB.equals(this.pushMode) || PUSH_MODE_DNS.equals(this.pushMode)) {
                ngbIPArray = null;
            }
        }
    }

    /*
     * @描述 切换到下一ngb
     */
    public String toNextNgbIP() {
        // Moves to the next IP only if one follows. At the last one it returns null and the index
        // stays where it is, with no wrap-around.
        if (ngbIPArray != null && ngbIPIndex < ngbIPArray.length - 1) {
            ngbIPIndex++;
            return getCurrentNgbIP();
        }
        return null;
    }
}
