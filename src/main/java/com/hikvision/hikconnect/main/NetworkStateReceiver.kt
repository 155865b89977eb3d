/*
 * Reacts to network broadcasts by comparing the current network info with the last known info, and
 * scales the reconnection work to the size of the change. If the router and subtype are unchanged,
 * it only queues a preconnect retry and a stream restart, and only when the network is reported
 * disabled. A router or subtype change clears cached info and resets the connection detector. It
 * then refreshes network info, retries preconnects and restarts streaming on pool threads.
 * Subtype-only changes are throttled to one per 60 seconds through lastRetryTime. Missing info
 * means offline: streaming stops, connections reset, and a foreground app shows a warning.
 */
package com.hikvision.hikconnect.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils
import com.hikvision.hikconnect.R
import com.hikvision.hikconnect.player.preconnect.RetryMode
import com.videogo.common.NetworkManager
import com.videogo.util.ConnectionDetector
import com.videogo.util.ThreadManager
import com.videogo.util.Utils
import unnamed.CurrentNetworkState
import unnamed.LogUtil
import unnamed.NetworkChangeHandler
import unnamed.NetworkInfoRefresher
import unnamed.NetworkTypeCache
import unnamed.PreconnectManager
import unnamed.StreamManager

class NetworkStateReceiver : BroadcastReceiver() {
    private val refresher = NetworkInfoRefresher.getInstance()
    private val networkChangeHandler = NetworkChangeHandler.getInstance()
    private val streamManager = StreamManager.getInstance()
    /**
     * Elapsed-realtime stamp of the last subtype-only refresh. A router change sets it back to
     * zero.
     */
    private var lastRetryTime = 0L

    override fun onReceive(context: Context?, intent: Intent?) {
        val networkEnable = NetworkManager.getInstance().isNetworkEnabled()
        val info = NetworkManager.getInstance().getCurrentNetworkInfo()
        if (info != null) {
            LogUtil.debug("NetworkStateReceiver", "网络状态改变")
            val lastInfo = NetworkManager.getInstance().lastNetworkInfo
            // True only when the router ids differ. A null last info counts as changed unless the
            // new router id is also null.
            val changed = !TextUtils.equals(lastInfo?.routerId, info.routerId)
            if (!changed && TextUtils.equals(lastInfo?.subTypeName, info.subTypeName)) {
                // With the same router and subtype, work is queued only when the manager reports
                // the network disabled.
                if (!networkEnable) {
                    ThreadManager.getDefaultPool().execute {
                        PreconnectManager.retry(RetryMode.CHANGE_OR_FAILURE)
                    }
                    ThreadManager.getDefaultPool().execute {
                        streamManager.start()
                    }
                }
            } else {
                Utils.onNetworkChanged()
                refresher.cachedInfo = null
                ConnectionDetector.reset()
                if (changed) {
                    lastRetryTime = 0L
                } else {
                    // 60s内不重复刷新
                    if (SystemClock.elapsedRealtime() - lastRetryTime < 60000) {
                        return
                    }
                    lastRetryTime = SystemClock.elapsedRealtime()
                }

                LogUtil.info("NetworkStateReceiver", "切换网络")
                networkChangeHandler.onNetworkSwitched()
                ThreadManager.getDefaultPool().execute {
                    LogUtil.debug(
                        "NetworkStateReceiver",
                        "onReceive start refreshNetInfo"
                    )

                    // If a network type is cached for this router, it is pushed to the stream
                    // manager before the refreshes run.
                    NetworkTypeCache.getNetworkType(info.routerId)?.let {
                        streamManager.updateNetworkType(it.toInt())
                    }

                    refresher.refreshNetInfo(false, true)
                    // Once this refresh calls back, only connect-or-failure retries run. The ALL
                    // retry below is issued right after in the same task, without waiting for the
                    // callback.
                    refresher.refreshNetInfoWithCallback(true, object : NetworkInfoRefresher.RefreshCallback {
                        override fun onRefreshed() {
                            PreconnectManager.retry(RetryMode.CONNECT_OR_FAILURE)
                        }
                    })
                    PreconnectManager.retry(RetryMode.ALL)
                }
                ThreadManager.getDefaultPool().execute {
                    streamManager.start()
                    // Connections are reset only when the router changed, not on a subtype-only
                    // change.
                    if (changed) {
                        networkChangeHandler.resetConnections()
                    }
                }
            }

            // Reached for every non-null info, except when the 60-second throttle returned early.
            CurrentNetworkState.getInstance().networkSubTypeName = info.subTypeName
        } else {
            // Null network info is handled as going offline.
            ThreadManager.getDefaultPool().execute {
                streamManager.stop()
                networkChangeHandler.resetConnections()
            }
            if (Utils.isAppForeground()) {
                Utils.showToast(context, R.string.offline_warn_text)
            }
        }
    }
}
