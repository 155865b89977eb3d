/*
 * Holds the direct pre-connect report: a fixed client type of 45 and the client version read from
 * LocalInfo when created.
 */
package com.hikvision.hikconnect.player.report.preconnect;

import com.hikvision.hikconnect.player.report.ReportInfo;

import unnamed.LocalInfo;
import unnamed.ReportField;

/**
 * For:预连接上报信息封装
 */
public class DirectPreConnectInfo extends ReportInfo {
    @ReportField(value = "clientType")
    public int clientType = 45;

    @ReportField(value = "clnver")
    public String clientVersion = LocalInfo.getInstance().clientVersion;
}
