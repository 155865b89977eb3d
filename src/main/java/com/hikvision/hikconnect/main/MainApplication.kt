/*
 * Sets up process-wide state when the app starts. It stores itself as LocalInfo's context,
 * registers NetworkStateReceiver for the connectivity broadcast, counts started activities through
 * lifecycle callbacks, and enqueues periodic XmppNotificationWorker work that carries
 * NotificationService.startAction. The context is set first, so the receiver and the work
 * registered after it find it in place.
 */
package com.hikvision.hikconnect.main

import android.app.Activity
import android.app.Application
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.work.Data
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.videogo.androidpn.NotificationService
import com.videogo.androidpn.XmppNotificationWorker
import java.util.concurrent.TimeUnit
import unnamed.LocalInfo

class MainApplication : Application() {
    /** The app's activities between their onStart and onStop, for Utils.isAppForeground(). */
    var startedActivities = 0
        private set

    override fun onCreate() {
        super.onCreate()
        LocalInfo.getInstance().context = this
        // CONNECTIVITY_ACTION is deprecated on newer Android, which the suppression covers.
        @Suppress("DEPRECATION")
        registerReceiver(NetworkStateReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // onStart and onStop come in pairs per activity, so the count returns to 0 once
                // every activity is stopped. Moving between two activities keeps it above 0,
                // because the next one starts before the previous one stops.
                startedActivities++
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        // The action goes both into the tag, by which WorkManager can look up or cancel the work,
        // and into the input data under request_action.
        WorkManager.getInstance().enqueue(
            PeriodicWorkRequest.Builder(XmppNotificationWorker::class.java, TimeUnit.MINUTES)
                .addTag(NotificationService.startAction)
                .setInputData(Data.Builder().putString("request_action", NotificationService.startAction).build())
                .build()
        )
    }
}
