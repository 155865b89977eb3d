/*
 * Exposes stream URL comparison as a routed service at /player/utils by delegating to
 * StreamUtils.isSameUrl.
 */
package com.hikvision.hikconnect.player.arouter

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.videogo.arouter.player.StreamUtilsService
import unnamed.StreamUtils

@Route(path = "/player/utils")
class StreamUtilsServiceImpl : StreamUtilsService {
    private val utils = StreamUtils

    override fun init(context: Context?) {
    }

    override fun isSameStreamUrl(oldUrl: String, newUrl: String): Boolean {
        return utils.isSameUrl(oldUrl, newUrl)
    }
}
