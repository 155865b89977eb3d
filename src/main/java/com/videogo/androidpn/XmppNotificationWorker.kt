/*
 * Runs a WorkManager job that drives the push notification service from the action string in its
 * input data. The start action replaces any periodic job with one that reruns this worker under
 * the periodic action. The periodic action schedules a delayed message on the service's handler,
 * and any other action is passed to the service as an intent.
 */
package com.videogo.androidpn

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import androidx.work.Data
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import unnamed.AppSettings
import unnamed.LocalInfo
import unnamed.LogUtil

class XmppNotificationWorker(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {

    override fun doWork(): Result {
        val action = inputData.getString("request_action")
        LogUtil.info("androidpn_XmppNotificationWorker", "doWork $action")
        // An absent or empty action fails the work without touching the service.
        if (TextUtils.isEmpty(action)) {
            return Result.failure()
        }
        if (AppSettings.pushEnabled.value!!) {
            WorkManager.getInstance().cancelAllWorkByTag(action!!)
            return Result.failure()
        }
        if (action == NotificationService.startAction) {
            val periodicWorkRequest = PeriodicWorkRequest.Builder(XmppNotificationWorker::class.java, TimeUnit.MILLISECONDS)
                    .addTag(NotificationService.periodicAction)
                    .setInputData(Data.Builder().putString("request_action", NotificationService.periodicAction).build())
                    .build()
            // Clearing the tag first means repeated start actions do not pile up periodic
            // requests.
            WorkManager.getInstance().cancelAllWorkByTag(NotificationService.periodicAction)
            WorkManager.getInstance().enqueue(periodicWorkRequest)
        } else if (action == NotificationService.periodicAction) {
            // Only one message 0 is kept pending; its delay is 30 * 6000 = 180000 ms, three
            // minutes.
            if (!NotificationService.handler.hasMessages(0)) {
                NotificationService.handler.sendEmptyMessageDelayed(0, 30 * 6000L)
            }
        } else {
            val intent = Intent(applicationContext, NotificationService::class.java)
            intent.action = action
            // From Android O, a background start must use startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LocalInfo.getInstance().context.startForegroundService(intent)
            } else {
                LocalInfo.getInstance().context.startService(intent)
            }
        }
        return Result.success()
    }
}
