/*
 * Declares an ARouter provider that compares two stream URL strings.
 */
package com.videogo.arouter.player

import com.alibaba.android.arouter.facade.template.IProvider

interface StreamUtilsService : IProvider {
    fun isSameStreamUrl(first: String, second: String): Boolean
}
