/*
 * Callback interface for a kept-alive service to report when it is working and when it stops.
 */
package com.mimera.jijiubang.keeplive.config;

public interface KeepLiveService {
    /**
     * 运行中
     */
    void onWorking();
    /**
     * 停止服务
     */
    void onStop();
}
