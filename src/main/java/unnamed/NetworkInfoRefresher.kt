/*
 * Refreshes on the caller's thread or on the shared single-thread pool. refresh is synchronized,
 * so refreshes never overlap, and it reuses the cached detection unless forced. After each
 * detection it stores the public address and records the type under the router id of
 * NetworkManager's latest snapshot, so that snapshot should be taken first.
 */
package unnamed

import com.ezviz.stream.EZStreamClient
import com.videogo.common.NetworkManager
import com.videogo.util.ThreadManager

/**
 * Asks the stream SDK's network detection for the client's public address and network type, and
 * caches the type for the current router.
 */
class NetworkInfoRefresher private constructor() {
    /** The last detection; null makes the next refresh detect again. */
    @Volatile
    var cachedInfo: EZStreamClient.NetworkDetection? = null

    @JvmField
    @Volatile
    var publicIp: String? = null

    fun refreshNetInfo(force: Boolean, async: Boolean) {
        if (async) {
            ThreadManager.getDefaultPool().execute { refresh(force) }
        } else {
            refresh(force)
        }
    }

    /** Refreshes on the pool, then calls back. */
    fun refreshNetInfoWithCallback(force: Boolean, callback: RefreshCallback) {
        ThreadManager.getDefaultPool().execute {
            refresh(force)
            // Runs on the pool thread after the refresh, even when the cache made the refresh a
            // no-op.
            callback.onRefreshed()
        }
    }

    @Synchronized
    private fun refresh(force: Boolean) {
        // Unforced with a cached result returns at once; passing true, or clearing cachedInfo,
        // detects again.
        if (!force && cachedInfo != null) {
            return
        }
        val info = EZStreamClient.detectNetwork()
        cachedInfo = info
        publicIp = info.publicIp
        // Without a snapshot or a router id, the type is not cached.
        NetworkManager.getInstance().networkInfo?.routerId?.let {
            NetworkTypeCache.putNetworkType(it, info.networkType.toString())
        }
    }

    interface RefreshCallback {
        fun onRefreshed()
    }

    companion object {
        private val instance = NetworkInfoRefresher()

        @JvmStatic
        fun getInstance() = instance
    }
}
