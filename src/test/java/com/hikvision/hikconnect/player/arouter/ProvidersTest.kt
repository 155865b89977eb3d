/*
 * Builds the player's three ARouter providers by reflection, as ARouter would, and checks their
 * effect on devices through the per-serial connection counts that EZStreamClient keeps. The device
 * registry is a static map in EZStreamClient, and each test keeps to its own serials.
 * Preconnecting acts only between startPreconnect and stopPreconnect. The retry test reuses one
 * provider and the same serials for every mode, so each pass relies on stopPreconnect bringing the
 * counts back to zero.
 */
package com.hikvision.hikconnect.player.arouter

import com.alibaba.android.arouter.facade.template.IProvider
import com.ezviz.stream.EZStreamClient
import com.videogo.arouter.player.PreconnectService
import com.videogo.arouter.player.StreamManagerService
import com.videogo.arouter.player.StreamUtilsService
import com.videogo.device.DeviceInfoEx
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.NetworkChangeHandler
import unnamed.StreamUtils

@RunWith(RobolectricTestRunner::class)
class ProvidersTest {
    /** As ARouter creates a provider: the class its @Route path names, then init(context). */
    private inline fun <reified T : IProvider> provider(implementation: Class<out T>): T {
        // getDeclaredConstructor also finds a private constructor, but newInstance then throws
        // IllegalAccessException, so each implementation needs an accessible no-argument
        // constructor.
        return implementation.getDeclaredConstructor().newInstance().also { it.init(RuntimeEnvironment.getApplication()) }
    }

    /**
     * A serial that was never registered reads as 0, like a device with no connections.
     */
    private fun connections(vararg serials: String) = serials.map { EZStreamClient.connectionCount(it) }

    @Test
    fun preconnectProviderConnectsOnlineDevicesWhileStarted() {
        EZStreamClient.registerDevice("pre-1", true)
        EZStreamClient.registerDevice("pre-2", false)
        EZStreamClient.registerDevice("pre-3", true)
        val service = provider<PreconnectService>(PreconnectServiceImpl::class.java)

        service.preconnect(DeviceInfoEx("pre-1"))
        assertEquals(listOf(0), connections("pre-1"))
        service.startPreconnect()
        service.preconnectAll(listOf(DeviceInfoEx("pre-2"), DeviceInfoEx("pre-3")))
        // pre-1 was asked for while stopped and is connected now, so such requests are kept and
        // served once started; pre-2 stays at 0 because connect refuses offline devices.
        assertEquals(listOf(1, 0, 1), connections("pre-1", "pre-2", "pre-3"))
        service.disconnect(DeviceInfoEx("pre-3"))
        assertEquals(listOf(1, 0, 0), connections("pre-1", "pre-2", "pre-3"))
        service.stopPreconnect()
        assertEquals(listOf(0), connections("pre-1"))
    }

    @Test
    fun eachRetryModeConnectsAgainExactlyTheDevicesItNames() {
        val service = provider<PreconnectService>(PreconnectServiceImpl::class.java)
        // Counts are for changed-1, changed-2, connected-3 and failed-4, in that order. For
        // example, CHANGE_OR_FAILURE reconnects both devices marked by the switch and failed-4,
        // but not connected-3, which had connected.
        val expected = mapOf(
            PreconnectService.RetryMode.CHANGE to listOf(1, 1, 0, 0),
            PreconnectService.RetryMode.CHANGE_OR_FAILURE to listOf(1, 1, 0, 1),
            PreconnectService.RetryMode.CONNECT_OR_FAILURE to listOf(0, 0, 1, 1),
            PreconnectService.RetryMode.ALL to listOf(1, 1, 1, 1)
        )
        for ((mode, connected) in expected) {
            // changed-1 and changed-2 are marked changed, connected-3 connected and failed-4 failed; then all
            // connections drop and every device comes online.
            listOf("changed-1" to true, "changed-2" to false, "connected-3" to true, "failed-4" to false)
                .forEach { (serial, online) -> EZStreamClient.registerDevice(serial, online) }
            service.startPreconnect()
            service.preconnectAll(listOf(DeviceInfoEx("changed-1"), DeviceInfoEx("changed-2")))
            // Only the first pair has been requested at the switch, so connected-3 and failed-4
            // are never marked changed; changed-2 is marked even though it never connected.
            NetworkChangeHandler.getInstance().onNetworkSwitched()
            service.preconnectAll(listOf(DeviceInfoEx("connected-3"), DeviceInfoEx("failed-4")))
            // Drops every connection, so each count at the assertion comes only from the
            // reconnects that setRetryMode sets off.
            NetworkChangeHandler.getInstance().resetConnections()
            listOf("changed-1", "changed-2", "connected-3", "failed-4").forEach { EZStreamClient.registerDevice(it, true) }

            // The assertion follows at once, so setting the mode has to do the reconnecting
            // itself.
            service.setRetryMode(mode)
            assertEquals(mode.name, connected, connections("changed-1", "changed-2", "connected-3", "failed-4"))
            service.stopPreconnect()
        }
    }

    @Test
    fun streamProviderPlaysPausesAndHandsClientsOut() {
        EZStreamClient.registerDevice("stream-1", true)
        val service = provider<StreamManagerService>(StreamManagerServiceImp::class.java)
        val client = service.getStreamClient()!!
        assertEquals(0, client.connect("stream-1"))
        assertTrue(service.isConnected())

        service.startStream()
        assertTrue(service.isPlaying())
        assertFalse(service.isPaused())
        service.pause()
        assertTrue(service.isPaused())
        assertFalse(service.isPlaying())
        service.replay()
        assertTrue(service.isPlaying())
        service.stopStream()
        assertFalse(service.isPlaying())

        // True only when the number differs from the current one: 41 and then 41 again give true
        // and then false, and 42 after that gives true.
        assertTrue(service.switchStream(41))
        assertFalse(service.switchStream(41))
        assertTrue(service.switchStream(42))

        // A client handed back is destroyed and its token goes to the next one, until resume clears the tokens.
        service.setStreamClient(client)
        assertFalse(client.isConnected)
        val next = service.getStreamClient()!!
        assertEquals(client.token, next.token)
        service.setStreamClient(next)
        service.resume()
        val fresh = service.getStreamClient()!!
        assertNotEquals(next.token, fresh.token)
        service.setStreamClient(fresh)
        assertFalse(service.isConnected())
    }

    @Test
    fun utilsProviderComparesStreamUrls() {
        val service = provider<StreamUtilsService>(StreamUtilsServiceImpl::class.java)
        assertTrue(service.isSameStreamUrl("rtsp://127.0.0.1/live/1", "rtsp://127.0.0.1/live/1"))
        assertFalse(service.isSameStreamUrl("rtsp://127.0.0.1/live/1", "rtsp://127.0.0.1/live/2"))
        // Two empty strings are equal yet give false, as two nulls do below, so equality alone is
        // not enough for true.
        assertFalse(service.isSameStreamUrl("", ""))
        assertFalse(StreamUtils.isSameUrl(null, null))
    }
}
