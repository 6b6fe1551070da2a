/*
 * Starts one native tunnel connection and blocks its thread for up to 5 seconds, until
 * ConnectManager.onTunnelConnected calls wakeWaiters on the same object. It returns 0 when
 * ConnectManager reports a connected tunnel afterwards, and -1 otherwise, including when the
 * native connect call fails.
 */
package com.garsadex.pocket.connect;

import android.util.Log;

import com.garsadex.pocket.common.config.MoaClient;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pockettest.activity.LogBuffer;

/**
 * 通道连接
 */
class ServerConnector {
    private final String tag = "Connect";
    private final Object lock = new Object();
    public boolean connecting = false;

    protected int connectTunnel(int tunnel, String ip, String port, int type) {
        if (AppLogger.isDebug()) {
            StringBuilder append = new StringBuilder("连接ip = ").append(ip);
            AppLogger.info(tag, append.toString());
            LogBuffer.getInstance().appendLog(append);
        }
        // If ConnectManager already has a connected tunnel, no connection is attempted and 0 is
        // returned.
        boolean success = ConnectManager.getInstance().isConnected2();
        int result = 0;
        if (!success) {
            // The port string is parsed and cast to short, which keeps its low 16 bits, so "44300"
            // is passed as -21236. A non-numeric port throws NumberFormatException out of this
            // method.
            if (MoaClient.getInstance().getJni().connectServer(tunnel, type, ip,
                    (short) Integer.valueOf(port).intValue(), false) == 0) {
                try {
                    connecting = true;
                    long startTime = System.currentTimeMillis();
                    StringBuilder log = new StringBuilder();
                    log.append("连接 IP = ").append(ip);
                    synchronized (lock) {
                        // Ended by notifyAll from wakeWaiters or by the timeout; an interrupt from
                        // the pool's shutdownNow is logged and treated like a timeout.
                        lock.wait(5000); // 等待 5s, 会被 notify() 唤醒
                    }
                    long endTime = System.currentTimeMillis();
                    log.append(";  耗时 = ").append(endTime - startTime);
                    AppLogger.info(tag, log.toString());
                } catch (InterruptedException e) {
                    AppLogger.info(tag, Log.getStackTraceString(e));
                } finally {
                    connecting = false;
                }
            }
            success = ConnectManager.getInstance().isConnected2();
            if (!success) {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Must be called on the same object whose connectTunnel is waiting.
     */
    protected void wakeWaiters() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
