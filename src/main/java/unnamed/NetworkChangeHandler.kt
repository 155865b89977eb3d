/*
 * Singleton front for PreconnectManager's internal network hooks. One hook marks every device as
 * changed and the other drops their connections. Neither touches the device list, which leaves
 * reconnection to PreconnectManager.retry.
 */
package unnamed

/**
 * Tells the preconnected devices of a network switch.
 */
class NetworkChangeHandler private constructor() {
    /** Marks every preconnected device as changed by the switch. */
    fun onNetworkSwitched() {
        PreconnectManager.markNetworkChanged()
    }

    /** Drops the preconnected devices' connections. */
    fun resetConnections() {
        PreconnectManager.dropConnections()
    }

    companion object {
        private val instance = NetworkChangeHandler()

        @JvmStatic
        fun getInstance() = instance
    }
}
