package com.videogo.arouter.player

import com.alibaba.android.arouter.facade.template.IProvider
import com.ezviz.stream.EZStreamClient

/**
 * 流播放管理服务
 */
interface StreamManagerService : IProvider {
    
    /**
     * 设置播放流控制客户端
     * @param streamClient 流控制客户端
     */
    fun setStreamClient(streamClient: EZStreamClient)
    
    /**
     * 获取当前流控制客户端
     * @return 流控制客户端
     */
    fun getStreamClient(): EZStreamClient?
    
    /**
     * 开始播放流
     */
    fun startStream()
    
    /**
     * 停止播放流
     */
    fun stopStream()
    
    /**
     * 暂停播放
     */
    fun pause()
    
    /**
     * 释放播放流
     */
    fun release()
    
    /**
     * 恢复播放
     */
    fun resume()
    
    /**
     * 重播
     */
    fun replay()
    
    /**
     * 切换到指定流ID
     * @param streamId 流ID
     * @return 是否切换成功
     */
    fun switchStream(streamId: Int): Boolean
    
    /**
     * 获取当前播放流的连接状态
     * @return 是否已连接
     */
    fun isConnected(): Boolean
    
    /**
     * 获取当前是否正在播放
     * @return 是否正在播放
     */
    fun isPlaying(): Boolean
    
    /**
     * 获取当前是否已暂停
     * @return 是否已暂停
     */
    fun isPaused(): Boolean
}
