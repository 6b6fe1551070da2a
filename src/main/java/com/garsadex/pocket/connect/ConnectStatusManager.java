/*
 * Tracks connection state in static fields, so every short-lived new ConnectStatusManager() reads
 * and writes the same state. Connection code reports TCP and MOA outcomes through the on...()
 * methods. These set moaState and start or stop the shared ConnectTimeoutWatcher and
 * AutoConnector. getStatus derives the user-facing status from network availability, the native
 * tunnel check and moaState. setStatus broadcasts SOCKET_CONNECT_STATUS when the stored status
 * changes.
 */
package com.garsadex.pocket.connect;

import android.content.Intent;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.pocket.notify.activity.NotifyContentListActivity;
import com.garsadex.pocket.notify.activity.NotifyOwnSendContentListActivity;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

/**
 * 连接状态管理
 */
public class ConnectStatusManager {
    private final String tag = "ConnectStatusManage";
    /**
     * Last computed or set status; getStatus overwrites it without the saved time and broadcast
     * that setStatus adds.
     */
    private static volatile ConnectStatus status = ConnectStatus.NO_NET;

    /**
     * moa协议连接状态
     */
    private static volatile ConnectState moaState = ConnectState.TCP_CONNECTED_FAILED;

    private static ConnectTimeoutWatcher netWatcher = new ConnectTimeoutWatcher();

    /**
     * Static so onTcpConnectFailed and onTcpConnectSuccess start and stop the same job.
     */
    private static AutoConnector autoConnector = new AutoConnector();

    /**
     * 获取网络状态
     */
    public ConnectStatus getStatus() {
        // Every outcome other than a native connected tunnel together with MOA success reports
        // CONNECT_FAILED, except NO_NET when no network is available.
        boolean networkAvailable = NetChangeReciver.isNetworkAvailable();
        if (networkAvailable) {
            boolean connected = ConnectManager.getInstance().isConnected2();
            AppLogger.info(tag, String.format("isConnected = %s", connected));
            if (connected) {
                if (moaState == ConnectState.MOA_CONNECTED_SUCCESS) {
                    status = ConnectStatus.CONNECT_SUCCESS;
                } else {
                    status = ConnectStatus.CONNECT_FAILED;
                }
            } else {
                status = ConnectStatus.CONNECT_FAILED;
            }
        } else {
            status = ConnectStatus.NO_NET;
        }
        return status;
    }

    /**
     * Does nothing when the status is unchanged, so repeated reports do not rebroadcast or resave
     * the time.
     */
    protected void setStatus(ConnectStatus newStatus) {
        ConnectStatus oldStatus = status;
        if (oldStatus != newStatus) {
            AppLogger.info(tag, String.format(" change status; old status = %s; new status = %s",
                    oldStatus.name(), newStatus));
            status = newStatus;
            this.saveConnectTime();
            MoaApplication.getInstance2().sendBroadcast(
                    new Intent(BroadcastActions.SOCKET_CONNECT_STATUS));
        }
    }

    /**
     * 连接状态变化时保存连接时间
     */
    private void saveConnectTime() {
        long now = System.currentTimeMillis();

        PreferenceStore preferenceStore = MoaApplication.getInstance2().getKvStore();
        preferenceStore.putLong("last_connect_time", now);

        NotifyContentListActivity.lastRefreshTime = 0;
        NotifyOwnSendContentListActivity.lastRefreshTime = 0;
    }

    /**
     * 获取moa协议连接状态
     */
    public ConnectState getMoaState() {
        return moaState;
    }

    /**
     * 判断是否连接上
     */
    public boolean isMoaConnected() {
        // True only for MOA_CONNECTED_SUCCESS; the two TCP states are logged and count as not
        // connected.
        boolean result = false;
        if (moaState != null) {
            switch (moaState) {
                case MOA_CONNECTED_SUCCESS:
                    result = true;
                    break;

                case MOA_CONNECTED_FAILED:
                    result = false;
                    break;

                default:
                    AppLogger.info(tag, "aConStatus = " + moaState);
                    result = false;
                    break;
            }
        } else {
            AppLogger.info(tag, "aConStatus = " + moaState);
            result = false;
        }
        return result;
    }

    /**
     * tcp连接失败，确保网路监听正常
     */
    public void onTcpConnectFailed() {
        AppLogger.info(tag, "setTCPConnectFailed");
        moaState = ConnectState.TCP_CONNECTED_FAILED;
        netWatcher.start();
        // The reconnect timer starts only while LaunchActivity reports running and a session
        // exists; netWatcher starts regardless.
        if (LaunchActivity.sIsRunning.get() && ApplicationUtils.getSessionBytes() != null) {
            autoConnector.start();
        }
    }

    /**
     * tcp连接成功，定时器停止，不需要再去连接
     */
    public void onTcpConnectSuccess() {
        AppLogger.info(tag, "setTCPConnectSuccess");
        // A TCP success stops the reconnect timer but leaves netWatcher running until a MOA
        // success stops it.
        moaState = ConnectState.TCP_CONNECTED_SUCCESS;
        // 不需要再次登录
        autoConnector.stop();
    }

    /**
     * moa连接失败，确保网络监听正常
     */
    public void onMoaConnectFailed() {
        AppLogger.info(tag, "setMOAConnectFailed");
        moaState = ConnectState.MOA_CONNECTED_FAILED;
        netWatcher.start();
    }

    /**
     * moa连接成功，网络监听停止，设置网络状态为成功
     */
    public void onMoaConnectSuccess() {
        AppLogger.info(tag, "setMOAConnectSuccess");
        moaState = ConnectState.MOA_CONNECTED_SUCCESS;
        // The only call to setStatus here, so a success is broadcast while no on...() method
        // broadcasts a failure.
        setStatus(ConnectStatus.CONNECT_SUCCESS);
        netWatcher.stop();
    }

    /**
     * Holds one more instance, which sees the same values as any other because the state is
     * static.
     */
    public static class InstanceHolder {
        public static ConnectStatusManager instance = new ConnectStatusManager();
    }
}
