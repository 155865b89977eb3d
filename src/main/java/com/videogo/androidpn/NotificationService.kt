/*
 * A started, never-bound service that asks the system to recreate it after it is killed. From
 * Android O on, each start puts it in the foreground with a minimal-importance notification on the
 * push channel. The companion's handler runs on the main thread and starts the service again on
 * message 0, using LocalInfo's context. The intent's action is only logged; startAction is also
 * the tag and input of the periodic work that MainApplication enqueues.
 */
package com.videogo.androidpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import com.hikvision.hikconnect.R
import unnamed.LocalInfo
import unnamed.LogUtil

/**
 * The push service, started by XmppNotificationWorker with an action. Message 0 on [handler] starts
 * it again: its keep-alive.
 */
class NotificationService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.info(TAG, "onStartCommand ${intent?.action}")
        // Started through startForegroundService from Android O, so it has to go to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose ID already exists adds no second one, so doing it on every
            // start is harmless.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN)
            )
            val notification = Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .build()
            // Android expects startForeground soon after startForegroundService and stops the app
            // if it does not come.
            startForeground(NOTIFICATION_ID, notification)
        }
        // A service recreated after being killed gets onStartCommand with a null intent, hence the
        // intent?.action in the log above.
        return START_STICKY
    }

    companion object {
        private const val TAG = "androidpn_NotificationService"
        private const val CHANNEL_ID = "push"
        private const val NOTIFICATION_ID = 1
        const val startAction = "com.videogo.androidpn.START"
        const val periodicAction = "com.videogo.androidpn.PERIODIC"

        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == 0) {
                    // Needs LocalInfo's context, which MainApplication.onCreate sets; any message
                    // other than 0 is ignored.
                    start(LocalInfo.getInstance().context)
                }
            }
        }

        private fun start(context: Context) {
            val intent = Intent(context, NotificationService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
    }
}
