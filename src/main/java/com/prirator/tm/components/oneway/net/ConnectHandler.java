package com.prirator.tm.components.oneway.net;

/**
 * Callbacks for connection loss and reconnection raised by the Connector link check.
 */
public interface ConnectHandler {
    /**
     * notice: continueRetry only trigger by check thread
     * 重连次数用完后，是否继续重连
     * @param address
     * @param time 已经重试次数
     */
    boolean continueRetry(String address, int port, int time);

    /**
     * 检测到连接断开时回调
     * @param address
     * @param port
     */
    void onFailed(String address, int port);

    /**
     * 重连成功时回调
     * @param address
     * @param port
     */
    void onReconnected(String address, int port);
}
