/*
 * Connects to a list of server addresses by trying every address against every loaded
 * port-and-protocol pair in parallel, one native tunnel number per attempt. connectAll submits
 * TunnelTask jobs to a fresh pool and waits on lock. ConnectManager.onTunnelConnected feeds each
 * native result back through markFastest and onTunnelResult, which can end that wait early. After
 * the wait, pickConnectedTunnel chooses a tunnel and disconnectTunnels closes the rest. The
 * tunnels map and connectedTunnel are shared between the connecting thread and the callback
 * threads.
 */
package com.garsadex.pocket.connect;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.config.MoaClient;
import com.garsadex.pocket.connect.dns.DnsCacheManagement;
import com.garsadex.pocket.connect.dns.DnsCacheManagement.IpProperty;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pockettest.activity.LogBuffer;
import com.garsadex.procuratorate.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 连接控制
 */
class ConnectControl {
    private final String tag = "ConnectControl";
    /**
     * 最大并发连接数量
     */
    int maxConcurrent = 3;
    /**
     * Tunnel number to task for the batch in flight; cleared after every batch, and ConnectManager
     * drops callbacks while it is empty.
     */
    final Map<Integer, TunnelTask> tunnels = new ConcurrentHashMap<Integer, TunnelTask>();
    /**
     * connectAll waits on this monitor and onTunnelResult notifies it; wait releases it so
     * callbacks can enter.
     */
    final Object lock = new Object();
    /**
     * True from the start of a batch's submission until its pool is shut down; onTunnelResult
     * notifies only while it is set.
     */
    public final AtomicBoolean running = new AtomicBoolean();
    /**
     * Longest wait for one batch, 5500 ms, slightly more than the 5000 ms each ServerConnector
     * waits for its own tunnel.
     */
    final int timeoutMillis = 5500;
    ExecutorService executor;
    /**
     * Set by pickConnectedTunnel on success; ConnectManager reads it for status checks and
     * disconnect.
     */
    TunnelTask connectedTunnel = null;
    /**
     * First tunnel number reported successful, -1 until then; never reset, so it carries across
     * batches of one instance.
     */
    private int fastestTunnel = -1;
    /**
     * 是否已经加载私有云连接端口和连接类型
     */
    public boolean privatePortLoaded = false;

    /**
     * When true, loadPorts ignores stored ports and uses only the two defaults.
     */
    public boolean useDnsFallback = false;

    /**
     * Loads ports with useDnsFallback still false, so stored ports are used whenever they parse.
     */
    public ConnectControl() {
        loadPorts();
    }

    /**
     * The flag is taken only when no private domain is configured, and it must be set before
     * loadPorts, which reads it.
     */
    public ConnectControl(boolean useDnsFallback) {
        if (!DnsCacheManagement.getInstance().hasPrivateDomain()) {
            this.useDnsFallback = useDnsFallback;
        }
        loadPorts();
    }

    /**
     * 私有云端口
     */
    private ArrayList<PortAndType> ports = new ArrayList<PortAndType>();

    private void loadPorts() {
        PreferenceStore store = MoaApplication.getInstance2().getKvStore();
        // A non-empty private_port value takes precedence over port_and_type.
        String value = store.getString("port_and_type");
        String privatePort = store.getString("private_port");
        if (!TextUtils.isEmpty(privatePort)) {
            value = privatePort;
        }

        if (useDnsFallback) {
            addDefaultPorts();
        } else {
            if (!TextUtils.isEmpty(value)) {
                try {
                    // Parses a JSON array of objects with port and type fields. On success that
                    // list replaces the defaults entirely, and privatePortLoaded tells
                    // ConnectManager that a retry with the default ports is possible.
                    Type type = new TypeToken<ArrayList<PortAndType>>() {
                    }.getType();
                    ArrayList<PortAndType> fromJson = new Gson().fromJson(
                            value, type);
                    if (fromJson != null) {
                        ports.clear();
                        ports = fromJson;
                        privatePortLoaded = true;
                        return;
                    } else {
                        AppLogger.info(tag, "解析私有云端口和连接类型错误：value = " + value);
                    }
                } catch (Exception e) {
                    AppLogger.info(tag,
                            "解析私有云port和协议错误：value = " + value);
                }
                // A null parse result or a parse exception falls back to the default ports.
                addDefaultPorts();
            } else {
                addDefaultPorts();
            }
        }

    }

    /**
     * 添加默认端口和连接类型
     */
    private void addDefaultPorts() {
        // The SSL entry (type 2) is added first, so for each IP the SSL attempt receives the lower
        // tunnel number.
        PortAndType ssl = new PortAndType();
        ssl.port = MoaApplication.getInstance2().getString(R.string.port2);
        ssl.type = 2;
        ports.add(ssl);

        PortAndType moa = new PortAndType();

        moa.port = MoaApplication.getInstance2().getString(R.string.port);
        moa.type = 1;
        ports.add(moa);
    }

    /**
     * 分批并发连接IP列表
     */
    public synchronized int connectAll(List<IpProperty> ipList) {

        // Returns -1 for a null or empty list; the copy below keeps the removal of tried IPs away
        // from the caller's list.
        if (ipList == null || ipList.size() == 0) {
            return -1;
        }

        List<IpProperty> allIpList = new ArrayList<IpProperty>(ipList);

        // Held for the whole loop. lock.wait releases it so onTunnelResult can notify. Tunnel
        // numbers keep counting across batches, so each attempt within one call gets its own
        // native tunnel id.
        synchronized (this.lock) {
            int result = 0;
            int tunnel = 0; // 通道号
            do {
                // With 5 IPs and 2 ports, the first batch takes 3 IPs (maxConcurrent 3) and opens
                // tunnels 0 to 5. maxConcurrent then becomes 6, so the second batch takes the
                // remaining 2 IPs with tunnels 6 to 9.
                List<IpProperty> ips = limitIps(allIpList);
                if (ips.isEmpty() || ports.isEmpty()) {
                    result = -1;
                    break;
                }

                StringBuilder log = new StringBuilder("多IP连接: \n\r");
                try {
                    this.running.set(true);
                    // One pool thread per attempt, so all attempts of the batch start together.
                    this.maxConcurrent = ips.size() * ports.size();
                    this.executor = Executors.newFixedThreadPool(this.maxConcurrent);
                    for (IpProperty ip : ips) { // 一个ip, 使用多个端口和连接类型连接
                        for (PortAndType pt : ports) {
                            log.append("; tunnel = ").append(tunnel)
                                    .append("; ip = ").append(ip)
                                    .append("; port =").append(pt.port)
                                    .append("; tunnelType = ").append(pt.type == 2 ? "SSL" : "MOA");


                            String innerLog = "connecting : tunnel = " + tunnel + "; ip = " + "; port =" + pt.port + ip;
                            LogBuffer.getInstance().appendLog(new StringBuilder(innerLog));

                            // Entries of any other type are skipped without using a tunnel number;
                            // if every entry is skipped, nothing reports back and the batch waits
                            // out its full timeout.
                            if (pt.type != 1 && pt.type != 2) {
                                AppLogger.info(tag, "错误的连接协议，type = " + pt.type);
                                continue;
                            }
                            TunnelTask task = new TunnelTask(tunnel, ip, pt.port, pt.type);
                            this.executor.submit(task);
                            // Registered under its number so onTunnelConnected can find it when
                            // the native result arrives.
                            this.tunnels.put(tunnel, task);
                            tunnel++;
                        }
                    }
                    AppLogger.info(tag, log.toString());
                    long startTime = System.currentTimeMillis();

                    // 开始等待
                    this.lock.wait(timeoutMillis);

                    long endTime = System.currentTimeMillis();
                    AppLogger.info(tag,
                            String.format(Locale.getDefault(), "多连接等待时间 = %d", endTime - startTime));
                } catch (InterruptedException e) {
                } catch (Error e) {
                } finally {
                    // shutdownNow interrupts attempts still waiting inside ServerConnector, and
                    // clearing running stops late callbacks from notifying.
                    this.executor.shutdownNow();
                    this.running.set(false);
                }

                // pickConnectedTunnel only ever returns 0 or -1.
                result = pickConnectedTunnel();
                if (result == 0) {
                    AppLogger.info(tag, String.format("连接成功 : %s",
                            this.connectedTunnel != null ? this.connectedTunnel.toString() : null));
                    // 断开其它
                    disconnectTunnels();
                    // Clearing the map makes ConnectManager ignore native callbacks for this
                    // batch's tunnels that arrive later.
                    this.tunnels.clear();
                    return result;
                } else if (result == -1) {
                    disconnectTunnels();

                }
                this.tunnels.clear();
                // Another batch runs only when this one did not take the whole remaining list;
                // removeAll drops the IPs just tried.
                if (allIpList.size() > ips.size()) {
                    allIpList.removeAll(ips);
                    if (allIpList.size() != 0) {
                        continue;
                    } else {
                        break;
                    }
                }
                break;

            } while (true);

            return result;
        }
    }

    /**
     * Closes every tunnel of the current batch through the native client, except the task that is
     * connectedTunnel (compared by identity) when one is set.
     */
    private void disconnectTunnels() {
        // 断开所有
        for (Map.Entry<Integer, TunnelTask> item : this.tunnels.entrySet()) {
            if (item == null) {
                continue;
            }

            TunnelTask value = item.getValue();
            if (value == null) {
                continue;
            }
            if (this.connectedTunnel != null) { // 已有连接成功的连接
                if (this.connectedTunnel != value) { // 断开非连接成功的连接
                    MoaClient.getInstance().getJni().disconnectServer(value.tunnelId);
                    AppLogger.info(tag, "disconnectServer tunnel = " + value.tunnelId);
                }
                continue;
            }
            MoaClient.getInstance().getJni().disconnectServer(value.tunnelId);
            AppLogger.info(tag, "disconnectServer tunnel = " + value.tunnelId);
        }
    }

    /**
     * Stores the chosen task in connectedTunnel and returns 0, or reports a TCP failure to a
     * ConnectStatusManager and returns -1.
     */
    private int pickConnectedTunnel() {
        TunnelTask selected = null;
        // The fastest tunnel is preferred, but only if its number is in the current batch's map
        // and that tunnel connected.
        if (this.fastestTunnel >= 0) { // 有最快连接，使用
            selected = this.tunnels.get(this.fastestTunnel);
            if (selected != null && selected.result != 0) {
                selected = null;
            }
        }
        if (selected == null) { // 寻找第一个连接成功的
            for (Map.Entry<Integer, TunnelTask> item : this.tunnels.entrySet()) {
                TunnelTask task = item.getValue();
                // Otherwise the first successful task met while iterating the map is taken;
                // ConcurrentHashMap gives no fixed iteration order.
                if (task.result != 0 || task.ipProperty == null) {
                    continue;
                }
                if (task.ipProperty.main) {
                }
                selected = task;
                break;
            }
        }

        int result = 0;
        if (selected == null) {
            AppLogger.info(tag, "连接失败");
            new ConnectStatusManager().onTcpConnectFailed();
            result = -1;
        } else { // 连接成功
            this.connectedTunnel = selected;

            StringBuilder append = new StringBuilder();
            if (this.connectedTunnel != null)
                append.append(this.connectedTunnel.toString());
            LogBuffer.getInstance().appendLog(append);
            result = selected.result;
        }
        return result;
    }

    /**
     * Returns the list itself when it fits within maxConcurrent, null entries included; otherwise
     * a new list of its first maxConcurrent non-null entries.
     */
    private List<IpProperty> limitIps(List<IpProperty> ipList) {
        if (ipList.size() <= this.maxConcurrent) {
            return ipList;
        }

        int count = 0;
        List<IpProperty> ips = new ArrayList<IpProperty>();
        for (IpProperty item : ipList) {
            if (item == null) {
                continue;
            }

            ips.add(item);
            count++;
            if (count == this.maxConcurrent) {
                break;
            }
        }
        return ips;
    }

    /**
     * 记录连接最快IP
     */
    void markFastest(int tunnel) {
        // The first success wins; later successes are only handled through onTunnelResult.
        if (this.fastestTunnel < 0) {
            this.fastestTunnel = tunnel;
            AppLogger.info(tag, "连接最快 tunnel = " + tunnel);
        }
    }

    /**
     * 单连接结果通知
     */
    void onTunnelResult(TunnelTask tunnel) {
        // Saves successful IPs to DnsCacheManagement and records failed ones there. A successful
        // main IP wakes connectAll at once. Any other result wakes it only when no task is still
        // at -2, meaning every registered attempt has reported.
        if (tunnel.result == 0) {
            if (tunnel.ipProperty != null) {
                DnsCacheManagement.getInstance().saveConnectedIp(tunnel.ipProperty);
            }
            if (tunnel.ipProperty != null && tunnel.ipProperty.main) {
                if (this.running.get()) {
                    synchronized (this.lock) {
                        this.lock.notifyAll();
                    }
                }
                return;
            }
        } else {
            if (tunnel.ipProperty != null) {
                DnsCacheManagement.getInstance().recordFailedIp(tunnel.ipProperty);
            }
        }
        if (this.running.get()) {
            // connectAll holds lock until it reaches wait, so a result arriving while tasks are
            // still being submitted blocks here until the wait begins, and its notify is not lost.
            synchronized (this.lock) {
                boolean finished = true;
                for (Map.Entry<Integer, TunnelTask> item : this.tunnels.entrySet()) {
                    if (item == null) {
                        continue;
                    }
                    TunnelTask value = item.getValue();
                    if (value == null) {
                        continue;
                    }
                    if (value.result == -2) {
                        finished = false;
                        break;
                    }
                }
                if (finished && this.running.get()) {
                    this.lock.notifyAll();
                }
            }
        }
    }

    /**
     * One connection attempt. result is -2 while pending, 0 on success and -1 on failure, and it
     * is written by ConnectManager.onTunnelConnected rather than by run().
     */
    class TunnelTask implements Runnable {
        protected int tunnelId;
        public IpProperty ipProperty;
        public String port;
        public int type;
        public ServerConnector tunnelConnector;
        public int result = -2;

        public TunnelTask(int tunnelId, IpProperty ipProperty, String port, int type) {
            this.tunnelId = tunnelId;
            this.ipProperty = ipProperty;
            this.port = port;
            this.type = type;
        }

        @Override
        public void run() {
            // Created before connecting because onTunnelConnected skips tasks whose connector is
            // still null.
            this.tunnelConnector = new ServerConnector();
            if (this.ipProperty == null) {
                return;
            }
            // The connector's return code is discarded; the outcome reaches result only through
            // the native callback.
            this.tunnelConnector.connectTunnel(this.tunnelId, this.ipProperty.ip, this.port,
                    this.type);
        }

        @Override
        public String toString() {
            return "ConRunnable{" +
                    "tunnel=" + tunnelId +
                    ", ipProperty=" + ipProperty +
                    ", port = " + port +
                    ", result=" + result +
                    '}';
        }
    }
}
