/*
 * Holds the reverse direct UPnP report: a fixed client type of 45, plus client version, host code
 * and public NAT IP copied once at construction.
 */
package com.hikvision.hikconnect.player.report;

import unnamed.LocalInfo;
import unnamed.NetworkInfoRefresher;
import unnamed.ReportField;

/**
 * For:反向直连上报信息封装
 */
public class ReverseDirectUpnpInfo extends ReportInfo {
    @ReportField(value = "clntype")
    public int clientType = 45;

    @ReportField(value = "clnver")
    public String clientVersion;

    @ReportField(value = "hc")
    public String hostCode;

    @ReportField(value = "natIP")
    public String natIp;

    /**
     * Reads the shared singletons at construction, so later changes to them are not reflected; a
     * null publicIp simply drops natIP from the report.
     */
    public ReverseDirectUpnpInfo() {
        LocalInfo localInfo = LocalInfo.getInstance();
        this.clientVersion = localInfo.clientVersion;
        this.hostCode = localInfo.getHostCode();
        this.natIp = NetworkInfoRefresher.getInstance().publicIp;
    }
}
