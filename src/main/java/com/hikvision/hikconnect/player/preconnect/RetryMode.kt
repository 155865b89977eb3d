/*
 * Preconnect retry modes. Their order matters because the service enum is mapped by ordinal.
 */
package com.hikvision.hikconnect.player.preconnect

enum class RetryMode {
    CHANGE,
    CHANGE_OR_FAILURE,
    CONNECT_OR_FAILURE,
    ALL

}
