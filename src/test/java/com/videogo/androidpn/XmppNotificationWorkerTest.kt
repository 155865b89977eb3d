/*
 * Tests how XmppNotificationWorker and NotificationService keep the push service running: a
 * message with what 0 on NotificationService.handler, and service starts requested through the
 * application. run calls doWork directly on the test thread with the given request_action. Time
 * moves only through the paused main looper's idleFor. Started services are read from the
 * application's shadow, which records starts without creating the service.
 */
package com.videogo.androidpn

import android.content.ComponentName
import android.os.Looper
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppSettings

@RunWith(RobolectricTestRunner::class)
class XmppNotificationWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())
    private val service = ComponentName(app, NotificationService::class.java)

    private fun run(action: String?): Worker.Result {
        val input = Data.Builder().putString("request_action", action).build()
        return XmppNotificationWorker(app, WorkerParameters(input)).doWork()
    }

    @Test
    fun theApplicationsStartPostsTheKeepAliveThatStartsTheServiceIn180Seconds() {
        // No worker has run yet, so the pending message comes from the application's start.
        assertTrue(NotificationService.handler.hasMessages(0))
        looper.idleFor(Duration.ofSeconds(179))
        assertNull(shadowOf(app).nextStartedService)
        looper.idleFor(Duration.ofSeconds(1))
        // Worked through: nothing happens at 179 seconds, and the service starts at exactly 180.
        assertEquals(service, shadowOf(app).nextStartedService.component)
    }

    @Test
    fun theStartActionSchedulesThePeriodicRunWhichPostsTheKeepAliveOnce() {
        // Cleared first, so only the run's own post can make hasMessages true.
        NotificationService.handler.removeMessages(0)
        assertSame(Worker.Result.success(), run(NotificationService.startAction))
        assertTrue(NotificationService.handler.hasMessages(0))

        looper.idleFor(Duration.ofSeconds(60))
        assertSame(Worker.Result.success(), run(NotificationService.periodicAction))
        looper.idleFor(Duration.ofSeconds(120))
        // The start run posted at 0 and the periodic run came at 60; at 180 nothing is left,
        // whereas a second post with the same delay would still be pending until 240.
        assertFalse("the second periodic run posted no later message", NotificationService.handler.hasMessages(0))
        assertEquals(service, shadowOf(app).nextStartedService.component)
    }

    @Test
    fun anotherActionStartsTheServiceWhichGoesToTheForeground() {
        assertSame(Worker.Result.success(), run("com.videogo.androidpn.CONNECT"))
        val intent = shadowOf(app).nextStartedService
        assertEquals(service, intent.component)
        assertEquals("com.videogo.androidpn.CONNECT", intent.action)

        // The shadow only records the start, so the service is built and started here to see it go
        // to the foreground.
        val started = Robolectric.buildService(NotificationService::class.java, intent).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(started).lastForegroundNotification)
    }

    @Test
    fun anEmptyActionOrPushEnabledFailsWithoutWork() {
        assertSame(Worker.Result.failure(), run(null))
        assertSame(Worker.Result.failure(), run(""))

        AppSettings.pushEnabled.value = true
        NotificationService.handler.removeMessages(0)
        assertSame(Worker.Result.failure(), run(NotificationService.startAction))
        assertSame(Worker.Result.failure(), run("com.videogo.androidpn.CONNECT"))
        assertFalse(NotificationService.handler.hasMessages(0))
        assertNull(shadowOf(app).nextStartedService)
    }
}
