/*
 * Collects an intercom talk session's report with a fixed systemName and a client type of 45. The
 * client version is read at construction; serialNumber and talkDetail stay null, and so are left
 * out, until a caller sets them.
 */
package com.hikvision.hikconnect.player.report.voicetalk;

import com.hikvision.hikconnect.player.report.ReportInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocalInfo;
import unnamed.ReportField;

/**
 * For:语音对讲上报Report
 */
public class VoiceTalkReportInfo extends ReportInfo {
    public static final String logTag = "VoiceTalkReportInfo";

    @ReportField(value = "systemName")
    public String systemName = "app_video_talkback_main";

    @ReportField(value = "clientType")
    public int clientType = 45;

    @ReportField(value = "sn")
    public String serialNumber;

    @ReportField(value = "clnver")
    public String clientVersion;

    @ReportField(value = "talkDetail")
    public String talkDetail;

    /**
     * talkInfos has no annotation, so buildReport leaves it out.
     */
    public List<VoiceTalkInfo> talkInfos = new ArrayList<>();

    public VoiceTalkReportInfo() {
        // Captures the client version once, so later changes in LocalInfo do not reach this
        // report.
        this.clientVersion = LocalInfo.getInstance().clientVersion;
    }
}
