/*
 * Holds one talk's content; with no annotated fields, buildReport emits only the extra JSON.
 */
package com.hikvision.hikconnect.player.report.voicetalk;

import com.hikvision.hikconnect.player.report.ReportInfo;

/**
 * For:语音对讲单次信息上报
 */
public class VoiceTalkInfo extends ReportInfo {
    public String content;
}
