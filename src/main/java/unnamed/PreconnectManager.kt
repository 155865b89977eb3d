/*
 * Tracks devices by serial in the order they were added. Each has its own client made with a fresh
 * token and a record of whether its last connect succeeded, failed, or was overtaken by a network
 * switch. Every public call is synchronized on the object, and connects run on the caller's thread
 * under that lock. stop forgets the devices, while dropConnections keeps them so retry can
 * reconnect those the RetryMode selects.
 */
package unnamed

import com.ezviz.stream.EZStreamClient
import com.hikvision.hikconnect.player.preconnect.RetryMode
import com.videogo.device.DeviceInfoEx

/**
 * Keeps each preconnected device with a client of its own and the state of its connection. Devices
 * connect through the stream SDK while the manager is started; a device added before start waits for it.
 */
object PreconnectManager {
    private const val TAG = "PreconnectManager"

    private enum class State { CONNECTED, FAILED, NETWORK_CHANGED }

    private class Preconnection(val device: DeviceInfoEx) {
        /**
         * The token is requested when the entry is built, at preconnect, even before start.
         */
        val client = EZStreamClient(EZStreamClient.requestToken())
        /**
         * Null until the first connect, which for a device added before start comes in start.
         */
        var state: State? = null
    }

    private val preconnections = LinkedHashMap<String, Preconnection>()
    private var started = false

    @Synchronized
    fun start() {
        started = true
        preconnections.values.forEach { connect(it) }
    }

    /** Drops every connection and forgets the devices. */
    @Synchronized
    fun stop() {
        started = false
        preconnections.values.forEach { it.client.disconnect() }
        preconnections.clear()
    }

    @Synchronized
    fun preconnect(device: DeviceInfoEx?) {
        // A serial already held is ignored, so a second device with that serial keeps the first
        // entry and its state.
        if (device == null || preconnections.containsKey(device.getDeviceSerial())) {
            return
        }
        val preconnection = Preconnection(device)
        preconnections[device.getDeviceSerial()] = preconnection
        if (started) {
            connect(preconnection)
        }
    }

    @Synchronized
    fun preconnectAll(devices: List<DeviceInfoEx>) {
        // Each preconnect takes the same lock again, which the JVM allows because monitors are
        // reentrant.
        devices.forEach { preconnect(it) }
    }

    @Synchronized
    fun disconnect(device: DeviceInfoEx?) {
        if (device != null) {
            // Removing also forgets the state, so retry no longer reaches the device; unknown
            // devices are ignored.
            preconnections.remove(device.getDeviceSerial())?.client?.disconnect()
        }
    }

    /** Connects again the devices whose state the mode names. */
    @Synchronized
    fun retry(mode: RetryMode) {
        if (!started) {
            return
        }
        // Example: with A CONNECTED, B FAILED and C NETWORK_CHANGED, CHANGE_OR_FAILURE reconnects
        // B and C, and CONNECT_OR_FAILURE reconnects A and B.
        preconnections.values.filter { isRetried(mode, it.state) }.forEach { connect(it) }
    }

    @Synchronized
    internal fun markNetworkChanged() {
        // Overwrites FAILED as well, so after a switch CHANGE retries every device.
        preconnections.values.forEach { it.state = State.NETWORK_CHANGED }
    }

    /** Drops the connections; the devices keep their states, so a retry knows whom to connect. */
    @Synchronized
    internal fun dropConnections() {
        preconnections.values.forEach { it.client.disconnect() }
    }

    private fun isRetried(mode: RetryMode, state: State?): Boolean {
        return when (mode) {
            RetryMode.CHANGE -> state == State.NETWORK_CHANGED
            RetryMode.CHANGE_OR_FAILURE -> state == State.NETWORK_CHANGED || state == State.FAILED
            RetryMode.CONNECT_OR_FAILURE -> state == State.CONNECTED || state == State.FAILED
            RetryMode.ALL -> true
        }
    }

    private fun connect(preconnection: Preconnection) {
        val serial = preconnection.device.getDeviceSerial()
        val result = preconnection.client.connect(serial)
        // Only 0 counts as success; any other result marks the device FAILED.
        preconnection.state = if (result == 0) State.CONNECTED else State.FAILED
        LogUtil.debug(TAG, "preconnect $serial: $result")
    }
}
