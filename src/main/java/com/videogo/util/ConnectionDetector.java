/*
 * Static, stateless helper that clears NetworkInfoRefresher's public address; its private
 * constructor prevents instances.
 */
package com.videogo.util;

import unnamed.NetworkInfoRefresher;

public final class ConnectionDetector {
    private ConnectionDetector() {
    }

    /** Forgets the public address detected on the previous network; the next refresh detects it again. */
    public static void reset() {
        NetworkInfoRefresher.getInstance().publicIp = null;
    }
}
