/*
 * Declares the ping report's fields: clientType is always 45, and clnver is taken from LocalInfo
 * when the object is created.
 */
package com.hikvision.hikconnect.player.report;

import unnamed.LocalInfo;
import unnamed.ReportField;

/**
 * For:Ping上报信息封装
 */
public class NetCheckPingInfo extends ReportInfo {
    @ReportField(value = "clientType")
    public int clientType = 45;

    @ReportField(value = "clnver")
    public String clientVersion = LocalInfo.getInstance().clientVersion;
}
