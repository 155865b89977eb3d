/*
 * Process-wide holder of the last network subtype name; being volatile, a write on one thread is
 * seen by readers on others.
 */
package unnamed

/**
 * What the app last saw of the network.
 */
class CurrentNetworkState private constructor() {
    @Volatile
    var networkSubTypeName: String? = null

    companion object {
        private val instance = CurrentNetworkState()

        @JvmStatic
        fun getInstance() = instance
    }
}
