package com.hikvision.hikconnect.player.remoteplayback;

/**
 * Description : 视频回访状态类
 */
public class RemotePlayBackStatus {}
