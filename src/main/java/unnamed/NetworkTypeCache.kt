/*
 * Thread-safe map from router id to the detected type string, filled by NetworkInfoRefresher; a
 * null or unknown router id reads as null.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * The network type last detected on each router.
 */
object NetworkTypeCache {
    private val types = ConcurrentHashMap<String, String>()

    fun getNetworkType(routerId: String?): String? {
        return routerId?.let { types[it] }
    }

    fun putNetworkType(routerId: String, networkType: String) {
        types[routerId] = networkType
    }
}
