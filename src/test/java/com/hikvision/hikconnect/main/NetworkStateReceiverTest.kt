/*
 * Robolectric tests of the connectivity receiver that MainApplication registers. Each test sets a
 * fake active network through the shadow ConnectivityManager, WifiManager and TelephonyManager,
 * sends the broadcast and waits for the pool work. It then checks StreamManager,
 * PreconnectManager, NetworkInfoRefresher, NetworkTypeCache, CurrentNetworkState and toasts. The
 * cases are a switch to another router, a new mobile subtype on the same router that goes ahead at
 * most once a minute, the same network seen again, and losing the network. These singletons
 * outlive a test, so each test sets up the state it relies on.
 */
package com.hikvision.hikconnect.main

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.TelephonyManager
import com.ezviz.stream.EZStreamClient
import com.hikvision.hikconnect.R
import com.hikvision.hikconnect.localmgt.about.HikServiceIntroActivity
import com.videogo.device.DeviceInfoEx
import com.videogo.util.ThreadManager
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import unnamed.CurrentNetworkState
import unnamed.NetworkInfoRefresher
import unnamed.NetworkTypeCache
import unnamed.PreconnectManager
import unnamed.StreamManager

@RunWith(RobolectricTestRunner::class)
class NetworkStateReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    private val streams = StreamManager.getInstance()

    @After
    fun tearDown() {
        // Forgets the preconnected devices and their clients, so the next test starts with none.
        PreconnectManager.stop()
    }

    /**
     * connected = false keeps the router but makes the network connecting, so
     * NetworkManager.isNetworkEnabled reads false.
     */
    private fun wifi(bssid: String, connected: Boolean = true) {
        val state = if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.CONNECTING
        val detailed = if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.CONNECTING
        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state)
        )
        val wifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setBSSID(bssid)
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifiInfo)
    }

    private fun mobile(subtypeName: String) {
        val info = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED
        )
        info.setSubtype(0, subtypeName)
        // The same digits-only operator on every call gives every mobile network here one router
        // id, so only the subtype changes.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkOperator("46000")
        connectivity.setActiveNetworkInfo(info)
    }

    /**
     * Sends the connectivity broadcast and waits for the work the receiver handed to the pool. The pool
     * starts that work only once the receiver has returned, so it runs in the order it was handed on.
     */
    private fun broadcast() {
        val pool = ThreadManager.getDefaultPool() as ThreadPoolExecutor
        val received = CountDownLatch(1)
        // Blocks the single pool thread until the receiver has run, so its work queues behind the
        // latch.
        pool.execute { received.await() }
        @Suppress("DEPRECATION")
        app.sendBroadcast(android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Delivers the broadcast to the receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        received.countDown()
        // One pass is not enough when queued work queues more, so the check repeats until it runs
        // with an empty queue.
        while (!pool.submit(Callable { pool.queue.isEmpty() }).get()) {
            // one thread: when this runs with nothing queued, everything before it is done
        }
    }

    /**
     * Two devices preconnect, one reachable and one not, and a separate stream client connects to
     * the reachable one. After the test settles on router 01, a type is cached for router 02 and
     * streams are stopped. Moving to router 02 must then restart the streams, hand over the cached
     * type, store the new detection and reconnect the devices.
     */
    @Test
    fun anotherRouterRestartsStreamsAndConnectionsWithTheTypeCachedForIt() {
        EZStreamClient.registerDevice("router-online", true)
        EZStreamClient.registerDevice("router-offline", false)
        // Started first, so preconnectAll connects at once: one device ends CONNECTED and the
        // other FAILED.
        PreconnectManager.start()
        PreconnectManager.preconnectAll(listOf(DeviceInfoEx("router-online"), DeviceInfoEx("router-offline")))
        val client = streams.clientManager.createCASClient()
        client.connect("router-online")
        wifi("aa:00:00:00:00:01")
        broadcast()
        NetworkTypeCache.putNetworkType("aa:00:00:00:00:02", "7")
        // Holding 0 lets the assertion below tell whether 7 was handed over, because
        // updateNetworkType(7) returns false only when 7 is already held.
        streams.updateNetworkType(0)
        // Stopped, so that enabled afterwards shows the receiver started the streams again.
        streams.stop()

        wifi("aa:00:00:00:00:02")
        broadcast()

        assertFalse("the cached type reached the stream manager", streams.updateNetworkType(7))
        assertTrue(streams.enabled)
        assertTrue(client.isStreaming)
        val detected = EZStreamClient.detectNetwork()
        assertEquals(detected.publicIp, NetworkInfoRefresher.getInstance().publicIp)
        // The detection replaces the seeded "7" for router 02.
        assertEquals(detected.networkType.toString(), NetworkTypeCache.getNetworkType("aa:00:00:00:00:02"))
        // The client above, and the preconnection: reset, then connected again once the refresh is done.
        assertEquals(2, EZStreamClient.connectionCount("router-online"))
        // The unreachable device fails again, so no connection to it is counted.
        assertEquals(0, EZStreamClient.connectionCount("router-offline"))
        // Destroying the client returns its token and keeps the client out of the shared
        // StreamManager in later tests.
        streams.clientManager.destroyClient(client)
    }

    /**
     * Timeline: LTE comes first, then HSPA 61 s later goes ahead. UMTS 59 s after HSPA is held
     * off, leaving streams stopped and the subtype HSPA. LTE 2 s after UMTS, which is 61 s after
     * HSPA, goes ahead. So the minute runs from the last change that went ahead, not from the one
     * held off.
     */
    @Test
    fun anotherSubtypeOnTheSameRouterGoesAheadAtMostOnceAMinute() {
        val looper = shadowOf(Looper.getMainLooper())
        mobile("LTE")
        broadcast()
        looper.idleFor(Duration.ofSeconds(61))
        // Streams are stopped before each change, so enabled shows whether the receiver went
        // ahead.
        streams.stop()
        mobile("HSPA")
        broadcast()
        assertTrue(streams.enabled)
        assertEquals("HSPA", CurrentNetworkState.getInstance().networkSubTypeName)

        streams.stop()
        looper.idleFor(Duration.ofSeconds(59))
        mobile("UMTS")
        broadcast()
        assertFalse(streams.enabled)
        assertEquals("HSPA", CurrentNetworkState.getInstance().networkSubTypeName)

        looper.idleFor(Duration.ofSeconds(2))
        mobile("LTE")
        broadcast()
        assertTrue(streams.enabled)
        assertEquals("LTE", CurrentNetworkState.getInstance().networkSubTypeName)
    }

    /**
     * A device fails to preconnect on router 03 and then becomes reachable. Seeing router 03
     * connected again leaves streams stopped and retries nothing; seeing it while still connecting
     * enables the streams and retries the failed device.
     */
    @Test
    fun theSameNetworkRetriesFailedDevicesOnlyWhileItIsNotEnabled() {
        // Unreachable at first, so the preconnect below ends FAILED.
        EZStreamClient.registerDevice("same-network", false)
        wifi("aa:00:00:00:00:03")
        broadcast()
        PreconnectManager.start()
        PreconnectManager.preconnect(DeviceInfoEx("same-network"))
        // Now reachable, so any retry succeeds and shows as one connection.
        EZStreamClient.registerDevice("same-network", true)
        streams.stop()

        wifi("aa:00:00:00:00:03")
        broadcast()
        assertFalse(streams.enabled)
        assertEquals(0, EZStreamClient.connectionCount("same-network"))

        wifi("aa:00:00:00:00:03", connected = false)
        broadcast()
        assertTrue(streams.enabled)
        assertEquals(1, EZStreamClient.connectionCount("same-network"))
    }

    /**
     * With a device connected and streams on, losing the network stops the streams and drops the
     * connection; the offline toast appears only while an activity is started.
     */
    @Test
    fun noNetworkStopsStreamsDropsConnectionsAndWarnsOnlyWhileAnActivityIsStarted() {
        EZStreamClient.registerDevice("offline-warn", true)
        PreconnectManager.start()
        PreconnectManager.preconnect(DeviceInfoEx("offline-warn"))
        streams.start()

        connectivity.setActiveNetworkInfo(null)
        broadcast()
        assertFalse(streams.enabled)
        assertEquals(0, EZStreamClient.connectionCount("offline-warn"))
        // No activity is started yet, so no toast is shown.
        assertEquals(0, ShadowToast.shownToastCount())

        // setup takes the activity through onStart, so the started count is above 0.
        val screen = Robolectric.buildActivity(HikServiceIntroActivity::class.java).setup()
        broadcast()
        assertEquals(app.getString(R.string.offline_warn_text), ShadowToast.getTextOfLatestToast())

        screen.pause().stop()
        broadcast()
        // Still only the toast from before, because after stop no activity is started.
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
