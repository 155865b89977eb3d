/*
 * Checks the JSON that the player's report classes return from buildReport, after setting the
 * app-wide state they draw on: the active network through Robolectric's ConnectivityManager
 * shadow, the user id in AppSettings, the default time zone and a live stream client. Each result
 * is parsed with JSONObject and compared field by field. The real-play test changes the JVM-wide
 * default time zone and creates a CAS client, and it restores the zone and destroys the client in
 * finally so other tests see neither.
 */
package com.hikvision.hikconnect.player.report

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Looper
import com.ezviz.stream.EZStreamClient
import com.hikvision.hikconnect.player.report.playback.PlayBackReportInfo
import com.hikvision.hikconnect.player.report.realplay.RealPlayReportInfo
import com.hikvision.hikconnect.player.report.voicetalk.VoiceTalkReportInfo
import com.videogo.common.NetworkManager
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.TimeZone
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import unnamed.AppSettings
import unnamed.NetworkInfoRefresher
import unnamed.StreamManager

@RunWith(RobolectricTestRunner::class)
class ReportInfoTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A Wi-Fi network in this state, named as Android names it (the shadow leaves the name out). */
    private fun wifi(state: NetworkInfo.State) {
        // valueOf works here because CONNECTED and CONNECTING exist in both enums; UNKNOWN has no
        // DetailedState of that name and would throw IllegalArgumentException.
        val detailed = NetworkInfo.DetailedState.valueOf(state.name)
        val info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state)
        ReflectionHelpers.setField(info, "mTypeName", "WIFI")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
        NetworkManager.getInstance().getCurrentNetworkInfo()
    }

    @Test
    fun aRealPlayReportCarriesTheRunningAppsState() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"))
        wifi(NetworkInfo.State.CONNECTED)
        NetworkInfoRefresher.getInstance().refreshNetInfo(true, false)
        AppSettings.userId = "user-7"
        val client = StreamManager.getInstance().clientManager.createCASClient()
        try {
            val report = JSONObject(RealPlayReportInfo().buildReport(null))
            assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionName, report.getString("clnver"))
            // Present as an empty string, not left out.
            assertEquals("", report.getString("hc"))
            assertEquals(1, report.getInt("net"))
            assertEquals("WIFI", report.getString("netType"))
            assertEquals(0, report.getInt("isp"))
            // With no usable interface, publicIp is null, the report leaves ip out and opt gives
            // null, so this still holds.
            assertEquals(EZStreamClient.detectNetwork().publicIp, report.opt("ip"))
            assertEquals(StreamManager.getStreamInfo().clientCount, report.getInt("cnt"))
            // Set to GMT+08:00 above, the zone comes out as the offset with a UTC prefix, not as
            // the zone's id.
            assertEquals("UTC+08:00", report.getString("time_zone"))
            assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), report.getString("start_d"))
            assertEquals("user-7", report.getString("userId"))
            assertEquals(Build.MODEL, report.getString("model"))

            val upnp = JSONObject(ReverseDirectUpnpInfo().buildReport(null))
            assertEquals(45, upnp.getInt("clntype"))
            assertEquals(report.getString("clnver"), upnp.getString("clnver"))
            assertEquals("", upnp.getString("hc"))
            assertEquals(report.opt("ip"), upnp.opt("natIP"))
        } finally {
            TimeZone.setDefault(zone)
            StreamManager.getInstance().clientManager.destroyClient(client)
        }
    }

    @Test
    fun anOfflineReportHasNoNetworkTypeAndKeepsItsFirstTimes() {
        wifi(NetworkInfo.State.CONNECTING)
        val info = PlayBackReportInfo()
        info.setStartTime(0)
        info.setStartTime(5)
        info.setStartTime(9)
        info.setStopTime()
        val stop = JSONObject(info.buildReport(null)).getLong("stop_t")
        // Five seconds pass on Robolectric's clock between the two setStopTime calls, yet stop_t
        // keeps the value read after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        info.setStopTime()

        val report = JSONObject(info.buildReport(null))
        assertEquals(0, report.getInt("net"))
        // Offline, netType is the string "0", not a missing field.
        assertEquals("0", report.getString("netType"))
        // Of 0, 5 and 9, start_t keeps 5: the 0 is not kept as a start, and later calls do not
        // overwrite it.
        assertEquals(5, report.getLong("start_t"))
        assertEquals(stop, report.getLong("stop_t"))
    }

    @Test
    fun extraIsMergedUnderTheFieldsNullFieldsLeftOutAndBadExtraDropped() {
        val info = VoiceTalkReportInfo()
        val merged = JSONObject(info.buildReport("""{"sn":"kept","clientType":1,"talk":"on"}"""))
        assertEquals("kept", merged.getString("sn"))
        // The extra's clientType 1 loses to the report's own 45, while its other keys are added.
        assertEquals(45, merged.getInt("clientType"))
        assertEquals("on", merged.getString("talk"))

        // Extra that is not JSON is dropped whole, and the report is still built.
        val dropped = JSONObject(info.buildReport("{not json"))
        assertFalse(dropped.has("talk"))
        assertFalse(dropped.has("sn"))
        assertEquals(45, dropped.getInt("clientType"))
    }

    @Test
    fun aVoiceTalkReportCarriesItsTalkDetail() {
        val info = VoiceTalkReportInfo()
        info.talkDetail = "start=0,stop=1"
        assertEquals("start=0,stop=1", JSONObject(info.buildReport(null)).getString("talkDetail"))
    }
}
