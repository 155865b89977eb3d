/*
 * Holds only a volatile running flag, which starts as false.
 */
package com.hikvision.hikconnect.player.remoteplayback;

public class RemoteListFileCtrl {
    private volatile boolean running = false;
}
