/*
 * Holds one preview entry with client type 45 and the client version; extra is not annotated, so
 * buildReport never emits it.
 */
package com.hikvision.hikconnect.player.report.realplay;

import com.hikvision.hikconnect.player.report.ReportInfo;

import unnamed.LocalInfo;
import unnamed.ReportField;

/**
 * For:预览上报信息封装
 */
public class RealPlayInfo extends ReportInfo {
    @ReportField(value = "clientType")
    public int clientType = 45;

    @ReportField(value = "clnver")
    public String clientVersion = LocalInfo.getInstance().clientVersion;

    public String extra;
}
