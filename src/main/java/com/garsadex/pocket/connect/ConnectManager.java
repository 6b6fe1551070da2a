/*
 * Single process-wide entry point for the server connection. connect() tries three address sources
 * in order: cached IPs, then the configured domain, then a fallback lookup of that domain. Each
 * source runs through a fresh ConnectControl held in control, and trying stops at the first that
 * returns 0. Native tunnel callbacks return through onTunnelConnected to the current control.
 * Status and disconnect methods read control.connectedTunnel, so replacing control forgets any
 * tunnel the previous one held.
 */
package com.garsadex.pocket.connect;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.config.MoaClient;
import com.garsadex.pocket.connect.dns.DnsCacheManagement;
import com.garsadex.pocket.connect.dns.DnsCacheManagement.IpProperty;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.DomainConfig;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sync.service.SyncServiceConnector;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.IpAddressUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pockettest.activity.LogBuffer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 连接管理
 */
public class ConnectManager {
    private static ConnectManager instance = new ConnectManager();

    private ConnectManager() {

    }

    public static ConnectManager getInstance() {
        if (instance == null) {
            synchronized (ConnectManager.class) {
                if (instance == null) {
                    instance = new ConnectManager();
                }
            }
        }
        return instance;
    }

    public String lastError = null;

    /**
     * Replaced by each connect attempt; the methods below treat null as not connected.
     */
    public ConnectControl control;

    /**
     * 获取已连接通道
     */
    public int getConnectedTunnel() {
        // Returns -1 when there is no control or no chosen tunnel.
        return this.control != null && this.control.connectedTunnel != null ?
                this.control.connectedTunnel.tunnelId : -1;
    }

    /**
     * 关闭连接
     */
    public int disconnect() {
        int result = -1;
        if (this.control != null && this.control.connectedTunnel != null) {
            int tunnel = this.control.connectedTunnel.tunnelId;
            // connectedTunnel is cleared only on a native 0, so after a failed disconnect the
            // tunnel stays recorded and isConnected2 keeps querying it.
            result = MoaClient.getInstance().getJni().disconnectServer(tunnel);
            AppLogger.info("ConnectManagement", "disConnect server result = " + result);
            if (result == 0) {
                this.control.connectedTunnel = null;
            }
        }
        return result;
    }

    /**
     * 停止定时重连并关闭连接
     */
    public int reconnect() {
        AutoConnector connector = new AutoConnector();
        connector.stop();
        // Returns the result of disconnect(), -1 when no tunnel is recorded.
        return disconnect();
    }

    /**
     * 是否连接成功
     */
    public boolean isConnected2() {
        boolean result = false;
        try {
            if (control != null && control.connectedTunnel != null) {
                int tunnelId = control.connectedTunnel.tunnelId;
                // Asks the native client about the recorded tunnel; any exception is logged and
                // reported as not connected.
                result = MoaClient.getInstance().getJni().isConnected(tunnelId);
                return result;
            }
        } catch (Exception e) {
            AppLogger.error("exception", e);
        }
        return result;
    }

    /**
     * 当前连接状态（网络、通道与MOA协议）
     */
    public ConnectStatus getStatus() {
        return new ConnectStatusManager().getStatus();
    }

    /**
     * 断开后按当前保存的地址和端口重新连接一次，用于检验配置；0 表示成功
     */
    public synchronized int testConnection() {
        // Both methods are synchronized on this instance, so a connect already in progress
        // finishes before the test disconnects.
        disconnect();
        return connect();
    }

    /**
     * 在后台线程断开并重新连接，使新的地址配置生效
     */
    public void restart() {
        // Runs off the caller's thread because connect() can block through several 5.5 s batch
        // waits; its connect still waits for any connect already running.
        new Thread(new Runnable() {
            @Override
            public void run() {
                disconnect();
                connect();
            }
        }, "ConnectRestart").start();
    }

    /**
     * 是否正在重连
     */
    public boolean isConnecting() {
        // True while a ConnectControl batch is being submitted or awaited.
        return control != null && control.running.get();
    }

    /**
     * 连接
     */
    public synchronized int connect() {

        int result = -1;
        // 无网络，失败
        if (!NetChangeReciver.isNetworkAvailable()) {
            return result;
        }
        // 如果已连接，返回成功
        if (isConnected2()) {
            StringBuilder append = new StringBuilder("already connected");
            LogBuffer.getInstance().appendLog(append);
            AppLogger.info("ConnectManagement", append.toString());
            result = 0;
            return result;
        }
        // Asks the sync service to keep running before connecting, when the application provides
        // one.
        SyncServiceConnector connector =
                MoaApplication.getInstance2().getSyncService();
        if (connector != null) {
            connector.ensureSyncRunning();
        }
        // Each later source runs only when the previous one returned non-zero, and the last
        // attempted source's result is returned.
        result = connectWithCachedIps();
        if (result != 0) {
            // 缓存IP连接失败，通过域名连接
            result = connectWithDomain();
            if (result != 0) {
                // 域名连接失败，使用备用方式连接
                result = connectWithDomainFallback();
            }
        }
        return result;
    }

    /**
     * 从缓存ip列表获取ip并连接
     */
    private int connectWithCachedIps() {
        List<IpProperty> ipList = DnsCacheManagement.getInstance().loadTempIps();
        if (!CollectionUtils.isNotEmpty(ipList)) {
            return -1;
        }
        // Hostname entries are expanded into addresses before connecting.
        resolveIps(ipList);
        this.control = new ConnectControl();
        int result = this.control.connectAll(ipList);
        // A failed cached attempt removes the saved port_and_type, so later ConnectControls use
        // private_port or the default ports.
        if (result != 0) {
            // 连接失败，清除保存的端口和协议
            MoaApplication.getInstance2().getKvStore().remove("port_and_type");
        }
        return result;
    }

    /**
     * 根据域名获取ip并连接
     */
    private int connectWithDomain() {
        String domain = new PreferenceStore(MoaApplication.getInstance2()).getString("domain_name");
        // A null or empty list makes connectAll return -1.
        List<IpProperty> ipList = DnsCacheManagement.getInstance().resolveIps(domain);
        resolveIps(ipList);
        this.control = new ConnectControl();
        int result = this.control.connectAll(ipList);
        // Retries once with DomainConfig's addresses when the first try used stored ports and no
        // private domain is configured; that same check in the ConnectControl constructor makes
        // the new control really use the default ports.
        if (result != 0 && this.control.privatePortLoaded && !DnsCacheManagement.getInstance().hasPrivateDomain()) {
            this.control = new ConnectControl(true);
            ipList = new DomainConfig().buildIpProperties();
            result = this.control.connectAll(ipList);
        }
        return result;
    }

    /**
     * 域名连接失败时的备用连接
     */
    private int connectWithDomainFallback() {
        String domain = new PreferenceStore(MoaApplication.getInstance2()).getString("domain_name");
        List<IpProperty> ipList = DnsCacheManagement.getInstance().lookupIps(domain);
        resolveIps(ipList);
        // Requests the default ports, which takes effect only when no private domain is
        // configured.
        this.control = new ConnectControl(true);
        return this.control.connectAll(ipList);
    }

    /**
     * 处理IP和域名
     */
    private void resolveIps(List<IpProperty> ipList) {
        // Entries that IpAddressUtils judges neither IPv4 nor IPv6 are looked up, and each address
        // found is appended with the entry's ipType and main flag. The hostname entry itself stays
        // in the list. New entries are gathered first and appended after the loop, so the list is
        // not modified while it is iterated.
        if (ipList == null) {
            return;
        }
        List<IpProperty> ipGroup = new ArrayList<IpProperty>();
        for (IpProperty property : ipList) {
            if (property == null) {
                continue;
            }
            String address = property.ip;
            boolean ipv4 = IpAddressUtils.isIpv4(address);
            boolean ipv6 = IpAddressUtils.isIpv6(address);
            if (!ipv4 && !ipv6) {
                InetAddress[] inetAddresses = DnsCacheManagement.lookupAddresses(address);
                if (inetAddresses == null) {
                    continue;
                }
                for (InetAddress inetAddress : inetAddresses) {
                    if (inetAddress == null) {
                        continue;
                    }
                    IpProperty ip = new IpProperty();
                    ip.ip = inetAddress.getHostAddress();
                    ip.ipType = property.ipType;
                    ip.main = property.main;
                    ipGroup.add(ip);
                }
            }
        }
        if (ipGroup.size() > 0) {
            ipList.addAll(ipGroup);
        }
    }

    /**
     * 通道连接结果回调
     *
     * @param tunnelId 通道ID
     * @param result   0 表示连接成功，其它表示失败
     */
    public void onTunnelConnected(int tunnelId, int result) {
        // Callbacks are dropped when no batch is registered, as after connectAll clears the map.
        if (this.control == null || this.control.tunnels.size() == 0) {
            return;
        }
        AppLogger.info("ConnectManagement", String.format(Locale.getDefault(),
                "端口连接结果: tunnel = %d, result = %d", tunnelId, result));
        ConnectControl.TunnelTask task = this.control.tunnels.get(tunnelId);
        if (task == null || task.tunnelConnector == null) {
            return;
        }
        // 唤醒
        task.tunnelConnector.wakeWaiters();
        // markFastest runs first so pickConnectedTunnel can prefer this tunnel, and result is
        // written before onTunnelResult so its scan for pending (-2) tasks counts this one as
        // finished.
        if (result == 0) { // 成功
            this.control.markFastest(tunnelId);
            task.result = 0;
        } else {
            task.result = -1;
        }
        this.control.onTunnelResult(task);
    }
}
