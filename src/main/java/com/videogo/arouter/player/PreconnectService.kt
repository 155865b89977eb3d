package com.videogo.arouter.player

import com.alibaba.android.arouter.facade.template.IProvider
import com.videogo.device.DeviceInfoEx

/**
 * 流预连接服务
 */
interface PreconnectService : IProvider {
    
    /**
     * Chosen through setRetryMode. The enum carries no data or logic, so each mode's effect lies
     * wholly in the implementing service.
     */
    enum class RetryMode {
        CHANGE,
        
        CHANGE_OR_FAILURE,
        
        CONNECT_OR_FAILURE,
        
        ALL
    }
    
    /**
     * 开始预连接服务
     */
    fun startPreconnect()
    
    /**
     * 停止预连接服务
     */
    fun stopPreconnect()
    
    /**
     * 预连接设备
     * @param deviceInfoEx 设备信息对象
     */
    fun preconnect(deviceInfoEx: DeviceInfoEx)
    
    /**
     * 预连接多个设备
     * @param deviceInfoExList 设备信息对象列表
     */
    fun preconnectAll(deviceInfoExList: List<DeviceInfoEx>)
    
    /**
     * 断开设备预连接
     * @param deviceInfoEx 设备信息对象
     */
    fun disconnect(deviceInfoEx: DeviceInfoEx)
    
    /**
     * 设置预连接重试模式
     * @param mode 重试模式
     */
    fun setRetryMode(mode: RetryMode)
}
