/*
 * Exposes the preconnect manager as a routed service at /player/preconnect and forwards each call
 * to it unchanged.
 */
package com.hikvision.hikconnect.player.arouter

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.hikvision.hikconnect.player.preconnect.RetryMode
import com.videogo.arouter.player.PreconnectService
import com.videogo.device.DeviceInfoEx
import unnamed.PreconnectManager

@Route(path = "/player/preconnect")
class PreconnectServiceImpl : PreconnectService {
    private val manager = PreconnectManager
    override fun startPreconnect() {
        manager.start()
    }

    override fun setRetryMode(mode: PreconnectService.RetryMode) {
        // The service's retry mode is mapped to the local enum by ordinal, so both enums must list
        // the same constants in the same order. An ordinal past the local enum's size throws an
        // index exception.
        manager.retry(RetryMode.values()[mode.ordinal])
    }

    override fun preconnect(deviceInfoEx: DeviceInfoEx) {
        manager.preconnect(deviceInfoEx)
    }

    override fun stopPreconnect() {
        manager.stop()
    }

    override fun preconnectAll(deviceInfoExList: List<DeviceInfoEx>) {
        manager.preconnectAll(deviceInfoExList)
    }

    override fun disconnect(deviceInfoEx: DeviceInfoEx) {
        manager.disconnect(deviceInfoEx)
    }

    /**
     * Nothing is initialized from the context.
     */
    override fun init(context: Context?) {
    }
}
