/*
 * Gathers one live-preview session's report, with client, network, device, user, play and time
 * fields that buildReport turns into JSON keys. The constructor takes a snapshot of the shared
 * LocalInfo, NetworkManager, NetworkInfoRefresher, StreamManager and AppSettings state. Callers
 * then fill the play and device fields and call setStartTime and setStopTime. Each setter keeps
 * only its first non-zero value. Private fields are reported too, because ReportInfo reads them by
 * reflection.
 */
package com.hikvision.hikconnect.player.report.realplay;

import android.os.Build;

import com.hikvision.hikconnect.player.report.ReportInfo;
import com.videogo.common.NetworkManager;
import com.videogo.util.EZDateFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import unnamed.AppSettings;
import unnamed.LocalInfo;
import unnamed.NetworkInfoRefresher;
import unnamed.ReportField;
import unnamed.StreamManager;

/**
 * For:预览数据上报封装类
 */
public class RealPlayReportInfo extends ReportInfo {
    public static final String logTag = RealPlayReportInfo.class.getSimpleName();
    @ReportField(value = "systemName")
    public String systemName = "app_video_preview_master";
    /** 客户端类型 **/
    @ReportField(value = "clientType")
    public int clientType = 45;
    /** 客户端版本 **/
    @ReportField(value = "clnver")
    public String clientVersion;
    /** 平台号 **/
    @ReportField(value = "hc")
    public String hostCode = "";
    /** 设备序列号 **/
    @ReportField(value = "sn")
    public String serialNumber = "";
    /** 客户端网络状态 **/
    @ReportField(value = "net")
    public int network;
    @ReportField(value = "vl")
    public int videoLevel = 3;
    /** 客户端网络类型 **/
    @ReportField(value = "netType")
    public String networkType = "0";
    /** 客户端ISP运营商 **/
    @ReportField(value = "isp")
    public int isp = 0;
    /** 客户端公网IP **/
    @ReportField(value = "ip")
    public String ipAddress;
    @ReportField(value = "cnt")
    public int count;
    /** 是否退出预览标志 **/
    @ReportField(value = "isUserExit")
    public int userExit = 1;
    @ReportField(value = "vc")
    public int videoCount = -1;
    /** 时区 **/
    @ReportField(value = "time_zone")
    private String timeZone;
    /** 预览开始时间 **/
    @ReportField(value = "start_t")
    private long startTime;
    /** 预览开始时间 **/
    @ReportField(value = "start_u")
    public long startUnixTime;
    /** 预览开始时间 **/
    @ReportField(value = "start_d")
    private String startDate;
    /** 预览结束时间 **/
    @ReportField(value = "stop_t")
    private long stopTime;

    /** 登陆用户名称 **/
    @ReportField(value = "userId")
    private String userId;


    /** 设备类型 **/
    @ReportField(value = "model")
    private String model;
    /** 客户端通道号 */
    @ReportField(value = "cn")
    public int channelNo;
    @ReportField(value = "dnt")
    public int deviceNetworkType;
    @ReportField(value = "pw")
    public int playWidth;

    @ReportField(value = "pm")
    public int playMode;
    /** 其他参数 */
    public String extra;
    @ReportField(value = "netStatus")
    public int netStatus;
    /** 播放的详细信息 */
    public List<RealPlayInfo> playInfos = new ArrayList<RealPlayInfo>();

    public RealPlayReportInfo() {
        LocalInfo localInfo = LocalInfo.getInstance();
        clientVersion = localInfo.clientVersion;
        hostCode = localInfo.getHostCode();
        NetworkManager.NetworkInfo mNetworkInfo = NetworkManager.getInstance().networkInfo;
        // Without network info, network, networkType and isp stay 0, "0" and 0. When offline,
        // network is 0 and networkType is "0"; otherwise network is 1 and the manager's type and
        // isp are copied.
        if (mNetworkInfo != null) {
            network = NetworkManager.getInstance().isOffline() ? 0 : 1;
            networkType = (network == 0) ? "0" : mNetworkInfo.networkType;
            isp = mNetworkInfo.isp;
        }
        ipAddress = NetworkInfoRefresher.getInstance().publicIp;
        count = StreamManager.getStreamInfo().clientCount;
        // Uses the short standard-time zone name with GMT replaced by UTC; for example,
        // "GMT-05:00" becomes "UTC-05:00".
        timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        timeZone = timeZone.replaceAll("GMT", "UTC");
        // Formats the construction date as yyyy-MM-dd, independent of the startTime supplied
        // later.
        startDate = EZDateFormat.format("yyyy-MM-dd", System.currentTimeMillis());// 格式化
        userId = AppSettings.INSTANCE.getUserId();
        model = Build.MODEL;
    }

    /**
     * Keeps the first non-zero start time; a second call, say with 2000 after 1000, leaves 1000.
     */
    public final void setStartTime(long startTime) {
        if (this.startTime != 0) {
            return;
        }
        this.startTime = startTime;
    }

    /**
     * Sets the stop time to the current time only on the first call.
     */
    public final void setStopTime() {
        if (this.stopTime != 0) {
            return;
        }
        this.stopTime = System.currentTimeMillis();
    }
}
