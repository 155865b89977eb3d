/*
 * Routes the stream service at /player/stream onto the shared stream manager and its client
 * manager. Several calls map to operations with different names: isPaused returns checkState,
 * resume clears tokens, and the stream-client getter and setter create and destroy clients. Calls
 * that change enabled hold the manager's lock.
 */
package com.hikvision.hikconnect.player.arouter

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.ezviz.stream.EZStreamClient
import com.videogo.arouter.player.StreamManagerService
import unnamed.StreamManager

@Route(path = "/player/stream")
class StreamManagerServiceImp : StreamManagerService {
    private val streamManager = StreamManager.getInstance()

    override fun init(context: Context?) {
    }

    override fun isPlaying(): Boolean {
        return streamManager.isStreaming
    }

    override fun switchStream(networkType: Int): Boolean {
        return streamManager.updateNetworkType(networkType)
    }

    override fun startStream() {
        streamManager.start()
    }

    override fun stopStream() {
        streamManager.stop()
    }

    override fun isPaused(): Boolean {
        return streamManager.checkState()
    }

    override fun release() {
        // The flag is cleared under the manager's lock, so it cannot interleave with other code
        // that holds the same lock.
        synchronized(streamManager.lock) {
            streamManager.enabled = false
        }
    }

    override fun pause() {
        synchronized(streamManager.lock) {
            // Disabling and then checking state inside one lock means no other holder of the lock
            // can run between the two steps.
            streamManager.enabled = false
            streamManager.checkState()
        }
    }

    override fun replay() {
        streamManager.stop()
        streamManager.start()
    }

    override fun resume() {
        streamManager.clientManager.clearTokens()
    }

    override fun getStreamClient(): EZStreamClient? {
        return streamManager.clientManager.createCASClient()
    }

    override fun setStreamClient(streamClient: EZStreamClient) {
        // The passed client is handed to the client manager to be destroyed.
        streamManager.clientManager.destroyClient(streamClient)
    }

    override fun isConnected(): Boolean {
        return streamManager.isConnected()
    }
}
