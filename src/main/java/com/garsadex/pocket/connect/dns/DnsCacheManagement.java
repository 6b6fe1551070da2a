/*
 * Keeps a cache of server IP addresses for each domain and each network, chooses the order in
 * which a connection should try them, and stores both the cache and the configured fixed addresses
 * as JSON in the application's key-value store. Lookups go through resolveIps or lookupIps. An IP
 * literal returns at once, and a missing network identifier falls back to the stored fixed list.
 * Otherwise the cache, or a DomainResolver that waits at most 2000 ms for a background lookup,
 * supplies the list. Results reported through saveConnectedIp and recordFailedIp raise or lower
 * each cached ConnectInfo's level and failure count, and these decide the sort order on the next
 * cache hit. Every path shares cacheMap, and saveCache rewrites it to the store after each change;
 * after clearCache it stays null until ensureCacheLoaded reloads it or mergeIps builds a new one.
 */
package com.garsadex.pocket.connect.dns;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.connect.FixedIp;
import com.garsadex.pocket.connect.IpPriority;
import com.garsadex.pocket.connect.IpPortUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.DomainConfig;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.IpAddressUtils;
import com.garsadex.pocket.utils.SimConfigure;
import com.garsadex.pocket.utils.WifiDeviceInfo;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton. Of the public methods that read or write cacheMap, all except
 * ensureCacheLoaded and clearCache are synchronized on this instance. mergeIps, which late
 * resolver threads call, is synchronized on it too.
 */
public class DnsCacheManagement {
    /**
     * Created lazily by getInstance; its constructor loads the stored cache.
     */
    private static DnsCacheManagement instance;
    /**
     * Stored in ConnectInfo.priority for addresses marked main. toIpProperties maps it back to
     * main = true, and ConnectInfo.compareTo sorts it ahead of normalPriorityValue.
     */
    private final int highPriorityValue = 2;
    /**
     * Priority for every other address. It is also the default value of ConnectInfo.priority, so
     * entries built in mergeIps and saveConnectedIp end up here.
     */
    private final int normalPriorityValue = 0;
    /**
     * Maps a domain to its DNSCache. The key is the domain passed to resolveIps, or the stored
     * domain_name preference in saveFixedIps, saveConnectedIp and recordFailedIp. After clearCache
     * it is null until reloaded.
     */
    private ConcurrentHashMap<String, DNSCache> cacheMap;

    private DnsCacheManagement() {
        // Loads the stored JSON once; a parse failure leaves an empty map rather than null.
        ensureCacheLoaded();
    }

    public synchronized static DnsCacheManagement getInstance() {
        // The lock on the method and the lock on the class both guard creation, so the constructor
        // and its store read run at most once per process.
        if (instance == null) {
            synchronized (DnsCacheManagement.class) {
                if (null == instance) {
                    instance = new DnsCacheManagement();
                }
            }
        }
        return instance;
    }

    public void ensureCacheLoaded() {
        // Reloads from the store only when cacheMap is null, as after clearCache; a non-null map,
        // even an empty one, is kept as it is.
        if (null == cacheMap) {
            loadCache();
        }
    }

    private void loadCache() {
        // Reads the whole cache that saveCache wrote under the same key.
        String cacheString = MoaApplication.getInstance2().getKvStore().getString("domain_dns_cache_5");
        Gson gson = new Gson();
        final Type type = new TypeToken<HashMap<String, DNSCache>>() {
        }.getType();
        if (cacheMap == null) {
            cacheMap = new ConcurrentHashMap<String, DNSCache>();
        }
        try {
            HashMap<String, DNSCache> map = gson.fromJson(cacheString, type);
            // Nothing is merged when nothing was stored yet and Gson produced no map.
            if (map != null) {
                cacheMap.putAll(map);//更新cache
            }
        } catch (JsonSyntaxException e) {
            AppLogger.info("DnsCacheManagement", "json=" + cacheString + "\r\n;" + Log.getStackTraceString(e));
            // Drops the unreadable JSON so the next start does not fail on it again; the in-memory
            // map stays empty until lookups fill it.
            MoaApplication.getInstance2().getKvStore().remove("domain_dns_cache_5");

        }

    }

    private NetChangeReciver.NetworkClass getNetworkType() {
        Context context = MoaApplication.getInstance2();
        return NetChangeReciver.getNetworkClass(context);
    }

    /**
     * FIXED marks addresses that come from configuration, literals or the fixed list. DNS marks
     * addresses returned by name resolution or listed with DNS priority in the fixed list. Both
     * comparators put FIXED ahead of DNS.
     */
    public enum IpType {
        FIXED,
        DNS
    }

    /**
     * 解析出来的域名，先进行解析，先进行本地解析，后进行远程解析
     *
     * @param domain
     */
    public synchronized List<IpProperty> resolveIps(String domain) {
        // Cache-first lookup. A null domain gives an empty list, and an IP literal returns itself.
        // No network identifier, a cache miss for the domain, or no cached list for this network
        // returns the fixed list; a miss also records that list in the cache. A cached list is
        // sorted and filtered. The name is resolved and merged only when cacheMap is null or the
        // domain's entry has a null map.
        if (null == domain) {
            return new ArrayList<IpProperty>(0);
        }
        List<IpProperty> list = ipLiteralIps(domain);
        if (null != list) {
            return list;
        }
        String macInfo = getMacAddress();
        // Only null sends the call to the fallback here; lookupIps also treats an empty identifier
        // that way.
        if (macInfo == null) {
            return getFallbackIps();
        }
        List<IpProperty> propertyList = new ArrayList<IpProperty>();
        if (null != cacheMap) {
            DNSCache dnsCache = null;
            try {
                // A failure here is handled as a miss: the stored cache JSON is removed, while the
                // in-memory map is left as it is.
                dnsCache = cacheMap.get(domain);
            } catch (Exception e) {
                AppLogger.info("DnsCacheManagement", Log.getStackTraceString(e));
                MoaApplication.getInstance2().getKvStore().remove("domain_dns_cache_5");
            }
            if (dnsCache == null) {
                // On a miss the fixed list is returned and also recorded for this domain and
                // network, so the next call finds it in the cache.
                propertyList = getFallbackIps();
                saveIpsToCache(domain, macInfo, null, propertyList);
                return propertyList;
            }
            Map<String, ArrayList<ConnectInfo>> map = dnsCache.map;
            if (map != null) {
                ArrayList<ConnectInfo> infoArrayList = map.get(macInfo);
                // An empty list counts the same as a missing one; saveIpsToCache then fills the
                // existing DNSCache in place.
                if (infoArrayList == null || infoArrayList.size() <= 0) {
                    propertyList = getFallbackIps();
                    saveIpsToCache(domain, macInfo, dnsCache, propertyList);
                    return propertyList;
                } else {
                    // toIpProperties sorts the cached ArrayList itself, so the stored order
                    // changes and is written out by the next saveCache.
                    propertyList = toIpProperties(infoArrayList);//排序
                    //只有一个ip时直接保留；有多个时去掉dns ip
                    List<IpProperty> backList = null;
                    if ((propertyList != null) && (propertyList.size() > 0)) {
                        backList = new ArrayList<IpProperty>();
                        // Example: cached [FIXED A, DNS B] returns [A], and cached [DNS B] returns
                        // [B]. Cached [DNS B, DNS C] returns an empty list, because every entry is
                        // dropped.
                        if (propertyList.size() == 1) {
                            backList.add(propertyList.get(0));
                        } else {
                            for (IpProperty tmp : propertyList) {
                                if ((tmp != null) && (tmp.ipType != IpType.DNS)) {
                                    backList.add(tmp);
                                }
                            }
                        }
                        propertyList = backList;
                    }
                    return propertyList;
                }
            }
        }
        //解析域名并合并到缓存
        propertyList = lookupAndCache(domain, macInfo);
        // Reached only when cacheMap or the entry's map was null. A timed-out or empty lookup
        // makes mergeIps return the fixed list instead.
        return propertyList;
    }

    /**
     * 如果是ip，直接返回ip
     *
     * @param domain
     * @return :null : 不是ip，或设置了测试域名
     */
    @Nullable
    private List<IpProperty> ipLiteralIps(String domain) {
        // Returns a single FIXED entry for an IPv4 or IPv6 literal, so the literal is neither
        // resolved nor cached. A non-empty domain_name_test preference turns this off: the method
        // returns null and the literal takes the normal lookup path.
        boolean isIpv4 = IpAddressUtils.isIpv4(domain);
        boolean isIpv6 = IpAddressUtils.isIpv6(domain);
        if (isIpv4 || isIpv6) {
            //添加测试域名，用于测试域名解析过程
            String testDomain = MoaApplication.getInstance2().getKvStore().getString("domain_name_test");
            if (TextUtils.isEmpty(testDomain)) {
                List<IpProperty> ipPropertyList = new ArrayList<IpProperty>();
                IpProperty ipProperty = new IpProperty();
                ipProperty.ip = domain;
                ipProperty.ipType = IpType.FIXED;
                ipPropertyList.add(ipProperty);
                return ipPropertyList;
            } else {
                AppLogger.info("DnsCacheManagement", "User set customer ip, ip = " + testDomain);
            }
        }
        return null;
    }

    /**
     * 域名解析接口
     *
     * @param domain
     * @return
     */
    public synchronized List<IpProperty> lookupIps(String domain) {
        // Resolves without reading the cache on the calling thread. It returns an empty list when
        // the lookup finished with no addresses, and null when 2000 ms passed first; in the late
        // case the resolver thread still merges its result into cacheMap.
        if (TextUtils.isEmpty(domain)) {
            return new ArrayList<IpProperty>(0);
        }
        List<IpProperty> list = ipLiteralIps(domain);
        if (null != list) {
            return list;
        }
        String macInfo = getMacAddress();
        // Unlike resolveIps, an empty identifier also falls back here.
        if (TextUtils.isEmpty(macInfo)) {
            return getFallbackIps();
        }
        list = new DomainResolver().resolveWithTimeout(domain, macInfo);
        if (list != null) {
            StringBuilder stringBuilder = new StringBuilder("dns ips :");
            for (IpProperty ipProperty : list) {
                if (ipProperty != null) {
                    stringBuilder.append(ipProperty.toString()).append(";");
                }

            }
            AppLogger.info("DnsCacheManagement", stringBuilder.toString());
        } else {
            AppLogger.info("DnsCacheManagement", "dns ips : null");
        }
        return list;
    }

    /**
     * Matches on the address string only and skips null or empty entries in list; an ip whose
     * address is null matches nothing. On a match, an entry of type DNS takes ip's type, which
     * matters where list is handed back to a caller, as in mergeIps.
     */
    private boolean containsIp(List<IpProperty> list, IpProperty ip) {
        for (IpProperty tmp : list) {
            if (tmp == null || TextUtils.isEmpty(tmp.ip)) {
                continue;
            }

            if (tmp.ip.equals(ip.ip)) {
                //优先级出现矛盾，以ip为准
                if (tmp.ipType == IpType.DNS) {
                    tmp.ipType = ip.ipType;
                }

                return true;
            }
        }
        return false;
    }

    /**
     * 获取macAddress：wifi下取wifi的mac地址，移动网络下取sim卡信息，网络类型未知时为null
     *
     * @return macAddress，获取失败时为null或空
     */
    public synchronized String getMacAddress() {
        // The result is the key into DNSCache.map, so switching networks selects a different
        // cached list for the same domain.
        String macAddress;
        NetChangeReciver.NetworkClass networkClass = getNetworkType();
        if (NetChangeReciver.NetworkClass.NETWORK_WIFI == networkClass) {
            Context context = MoaApplication.getInstance2();
            WifiDeviceInfo device = new WifiDeviceInfo(context);
            macAddress = device.getMacAddress();
        } else if (NetChangeReciver.NetworkClass.NETWORK_CLASS_UNKNOWN == networkClass) {
            macAddress = null;
        } else {
            macAddress = new SimConfigure(MoaApplication.getInstance2()).getSimSerialNumber();
        }
        // Only logs; the null or empty value is still returned and each caller decides what to do
        // with it.
        if (TextUtils.isEmpty(macAddress)) {
            if (null != networkClass) {
                AppLogger.info("DnsCacheManagement", " 网络类型 = " + networkClass.name() + "获取mac失败 ; macAddress = " + macAddress);
            }

        }
        return macAddress;
    }

    /**
     * 将ip合并到domain和macAddress对应的缓存中
     * 已存在的ip重置等级和失败次数，不存在的ip则插入
     *
     * @param domain
     * @param macAddress
     * @param dnsCache
     * @param ips
     */
    private void saveIpsToCache(String domain, String macAddress, DNSCache dnsCache, List<IpProperty> ips) {
        // A null dnsCache is replaced by a new one, which is then put under domain and replaces
        // any entry there. If the DNSCache's map is null, nothing is merged, but the entry is
        // still stored and the whole cache is written out.
        if (dnsCache == null) {
            dnsCache = new DNSCache();
        }

        ArrayList<ConnectInfo> oldList;
        if (null != dnsCache.map) {
            oldList = dnsCache.map.get(macAddress);
            if (oldList == null) {
                oldList = new ArrayList<ConnectInfo>();
            }
            // tmpList holds copies, so the type change containsIp makes on a match does not reach
            // the cached ConnectInfo objects.
            ArrayList<IpProperty> tmpList = new ArrayList<IpProperty>();
            // Locks the list object itself; mergeIps and saveConnectedIp lock the same list while
            // they copy it.
            synchronized (oldList) {

                //刷一遍原来的IP
                for (ConnectInfo tmp : oldList) {
                    if (tmp != null) {
                        IpProperty ipProperty = new IpProperty();
                        ipProperty.ip = tmp.ip;
                        ipProperty.ipType = tmp.type;
                        tmpList.add(ipProperty);
                    }
                }

                //原来的与新的比较一下，如果存在则重置等级，如果不存在，则插入
                for (IpProperty tmp : ips) {
                    if (null == tmp) {
                        continue;
                    }

                    // A cached address keeps its type and priority; only level and failedTimes are
                    // reset, which undoes earlier demotions. Example: an entry at level -2 with 7
                    // failures becomes level 1 with 0 failures.
                    if (containsIp(tmpList, tmp)) {
                        //更新ip
                        for (ConnectInfo old : oldList) {
                            if ((null != old) && !TextUtils.isEmpty(tmp.ip) && tmp.ip.equals(old.ip)) {
                                old.level = ConnectInfo.DNS_LEVEL;//优先级需要被设置为dns优先
                                old.failedTimes = 0;//次数需要更新
                            }
                        }

                        continue;
                    }

                    ConnectInfo info = new ConnectInfo();
                    info.ip = tmp.ip;
                    info.type = tmp.ipType;
                    info.level = ConnectInfo.DNS_LEVEL;
                    // main decides the stored priority; toIpProperties later maps 2 back to main =
                    // true.
                    info.priority = tmp.main ? highPriorityValue : normalPriorityValue;
                    // ConnectInfo.equals compares ip, type and priority. Duplicates within ips
                    // show why this check is needed: the first copy is added to oldList but not to
                    // tmpList, so containsIp misses the second copy, and this check drops it when
                    // type and priority also match.
                    if (oldList.contains(info)) {
                        continue;
                    }
                    oldList.add(info);
                }
            }

            // Putting the list back matters when oldList was created above.
            dnsCache.map.put(macAddress, oldList);
        }


        //ip地址保存是以domain为路由
        if (cacheMap != null) {
            cacheMap.put(domain, dnsCache);
        }
        // Writes the whole cache on every call, even when nothing changed.
        saveCache();
    }

    /**
     * Sorts the given list in place with ConnectInfo.compareTo, then copies it into IpProperty
     * objects. Priority 2 becomes main, and any other value leaves main false. Duplicates by ip,
     * type and main are skipped, so the first one in sorted order is kept.
     */
    private List<IpProperty> toIpProperties(List<ConnectInfo> connectInfos) {
        if (connectInfos == null) {
            return new ArrayList<IpProperty>(0);
        }
        Collections.sort(connectInfos);
        List<IpProperty> list = new ArrayList<IpProperty>();
        for (ConnectInfo info : connectInfos) {
            if (null == info) {
                continue;
            }
            IpProperty ipProperty = new IpProperty();
            ipProperty.ip = info.ip;
            ipProperty.ipType = info.type;
            if (info.priority == highPriorityValue) {
                ipProperty.main = true;

            } else if (info.priority == normalPriorityValue) {
                ipProperty.main = false;
            }
            if (list.contains(ipProperty)) continue;
            list.add(ipProperty);
        }
        return list;
    }

    public synchronized List<IpProperty> getFallbackIps() {
        // Returns the stored fixed list at once. Each call also starts a new thread that
        // re-resolves the domain_name preference and may rewrite the fixed list, so repeated
        // fallbacks each start their own refresh.
        List<IpProperty> list = readFixedIps();
        refreshInBackground();
        return list;
    }

    /**
     * 读取预设ip
     *
     * @return
     */
    private List<IpProperty> readFixedIps() {
        PreferenceStore kvStore = MoaApplication.getInstance2().getKvStore();
        // private_fixed_ip, written by setPrivateConfig, is used instead of fixed_ip_2 whenever it
        // is non-empty.
        String ipString = kvStore.getString("fixed_ip_2");

        String ipPrivateString = kvStore.getString("private_fixed_ip");
        if (TextUtils.isEmpty(ipPrivateString)) {
            ipPrivateString = ipString;
        }
        List<FixedIp> list;
        if (!TextUtils.isEmpty(ipPrivateString)) {
            Gson gson = new Gson();
            final Type type = new TypeToken<ArrayList<FixedIp>>() {
            }.getType();
            try {
                list = gson.fromJson(ipPrivateString, type);
            } catch (JsonSyntaxException e) {
                list = null;
                AppLogger.error("DnsCacheManagement", e);
            }
            // Malformed JSON or a JSON null yields an empty list.
            if (null == list) {
                return new ArrayList<IpProperty>(0);
            }
            List<IpProperty> ipList = new ArrayList<IpProperty>();
            IpProperty ipProperty;
            for (FixedIp fixedIp : list) {
                ipProperty = new IpProperty();
                ipProperty.ip = fixedIp.ip;
                // HIGHT entries are the only ones marked main. Entries with DNS priority keep the
                // DNS type, so refreshDnsIps can remove them before it adds fresh results.
                if (fixedIp.ipPriority == IpPriority.HIGHT) {
                    ipProperty.main = true;
                    ipProperty.ipType = IpType.FIXED;
                } else if (fixedIp.ipPriority == IpPriority.DNS) {
                    //设置到dns中
                    ipProperty.ipType = IpType.DNS;
                } else {
                    ipProperty.ipType = IpType.FIXED;
                }
                ipList.add(ipProperty);
            }
            // IpProperty.compareTo puts FIXED entries before DNS ones and moves main entries
            // forward.
            Collections.sort(ipList);
            return ipList;
        }
        return new ArrayList<IpProperty>(0);
    }

    private void refreshInBackground() {
        // Runs refreshDnsIps on its own thread; the caller does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshDnsIps();
            }
        }).start();
    }

    private void refreshDnsIps() {
        // Refreshes the stored fixed list from a live lookup of the domain_name preference. It
        // drops DNS-typed entries from the current fixed list, appends the resolved addresses and
        // passes the result to saveFixedIps, which also rebuilds this network's cache entry. IP
        // literals and a missing network identifier skip the lookup, and the lookup holds this
        // thread for up to 2000 ms.
        PreferenceStore preferenceManager = new PreferenceStore(MoaApplication.getInstance2());
        String domain = preferenceManager.getString("domain_name");
        if (!TextUtils.isEmpty(domain)) {
            List<IpProperty> list = ipLiteralIps(domain);
            if (null != list) {
                return;
            }

            String macInfo = getMacAddress();
            if (TextUtils.isEmpty(macInfo)) {
                return;
            }
            DomainResolver domainResolver = new DomainResolver();
            list = domainResolver.resolveWithTimeout(domain, macInfo);
            List<IpProperty> fixedIps = readFixedIps();
            if (null != fixedIps) {
                // Only a non-empty result replaces anything, so a timed-out or empty lookup keeps
                // the previous fixed list.
                if (null != list && list.size() > 0) {
                    //先移除dns ip
                    removeDnsIps(fixedIps);
                    for (IpProperty ipProperty : list) {
                        if ((null != ipProperty) && (null != ipProperty.ip)) {
                            // Resolved entries arrive with the DNS type, but saveFixedIps marks
                            // every entry FIXED before storing it.
                            fixedIps.add(ipProperty);
                        }
                    }

                    saveFixedIps(fixedIps);
                }
                if (list != null) {
                    StringBuilder stringBuilder = new StringBuilder("dns ips :");
                    for (IpProperty ipProperty : list) {
                        if (ipProperty != null) {
                            stringBuilder.append(ipProperty.toString()).append(";");
                        }

                    }
                    AppLogger.info("DnsCacheManagement", stringBuilder.toString());
                } else {
                    AppLogger.info("DnsCacheManagement", "dns ips : null");
                }
            }
        }
    }

    /**
     * 删除dns的ip
     *
     * @param ips
     */
    private void removeDnsIps(List<IpProperty> ips) {
        // Removes through the iterator so the list can be edited while it is walked; null entries
        // stay in place.
        if (null == ips) {
            return;
        }

        IpProperty tmp;
        for (Iterator<IpProperty> iterator = ips.iterator(); iterator.hasNext(); ) {
            tmp = iterator.next();
            if (null != tmp) {
                if (tmp.ipType == IpType.DNS) {
                    iterator.remove();
                }
            }

        }
    }

    private List<IpProperty> lookupAndCache(String domain, String macInfo) {
        // Holds the caller for up to 2000 ms; on a timeout the resolver returns null, and mergeIps
        // turns that into the fixed list.
        List<IpProperty> list = null;
        DomainResolver resolver = new DomainResolver();
        list = resolver.resolveWithTimeout(domain, macInfo);
        return mergeIps(domain, list, macInfo);
    }

    private synchronized List<IpProperty> mergeIps(String domain, List<IpProperty> list, String macInfo) {
        // An empty lookup, a timeout or a missing network identifier falls back to the fixed list,
        // which also starts a background refresh.
        if (null == list || list.size() == 0 || TextUtils.isEmpty(macInfo)) {
            return getFallbackIps();
        }
        // Adds resolved addresses to the domain's list for this network. Example: cached [A, B]
        // and resolved [B, C] leave the cache as [A, B, C] and return [C, A, B], new addresses
        // first. If no list existed, the resolved addresses are stored as they are and this copy
        // is returned. A late resolver thread also calls this method and ignores the return value.
        List<IpProperty> domainIps = new ArrayList<IpProperty>(list);
        if (cacheMap != null) {
            DNSCache dnsCache = null;
            try {
                dnsCache = cacheMap.get(domain);
            } catch (Exception e) {
                AppLogger.info("DnsCacheManagement", Log.getStackTraceString(e));
                MoaApplication.getInstance2().getKvStore().remove("domain_dns_cache_5");
            }
            // The entry is created first, so the domain is recorded even if its list below cannot
            // be stored.
            if (dnsCache == null) {
                dnsCache = new DNSCache();
                cacheMap.put(domain, dnsCache);
            }
            ArrayList<ConnectInfo> list1 = null;
            if (null != dnsCache.map) {
                list1 = dnsCache.map.get(macInfo);
            }
            if (list1 == null) {
                ArrayList<ConnectInfo> connectInfos = new ArrayList<ConnectInfo>();
                for (IpProperty tmp : domainIps) {
                    if (tmp != null) {
                        ConnectInfo info = new ConnectInfo();
                        info.level = ConnectInfo.DNS_LEVEL;
                        info.ip = tmp.ip;
                        info.type = tmp.ipType;
                        connectInfos.add(info);
                    }

                }
                try {
                    // When map is null, list1 stayed null and this put throws; the catch logs it
                    // and the resolved list is still returned.
                    dnsCache.map.put(macInfo, connectInfos);
                } catch (NullPointerException e) {
                    AppLogger.info("DnsCacheManagement", Log.getStackTraceString(e));
                }
                saveCache();
            } else {
                List<IpProperty> oldlist = new LinkedList<IpProperty>();
                // Copies the cached entries while holding the list's lock, the same lock
                // saveIpsToCache and saveConnectedIp take.
                synchronized (list1) {
                    for (ConnectInfo tmp : list1) {
                        if (tmp != null && !TextUtils.isEmpty(tmp.ip)) {
                            IpProperty tmpProperty = new IpProperty();
                            tmpProperty.ip = tmp.ip;
                            tmpProperty.ipType = tmp.type;
                            oldlist.add(tmpProperty);
                        }
                    }
                }

                IpProperty tmp;
                for (int i = 0; i < domainIps.size(); i++) {
                    tmp = domainIps.get(i);
                    if (containsIp(oldlist, tmp)) {
                        continue;
                    }

                    ConnectInfo info = new ConnectInfo();
                    info.ip = tmp.ip;
                    info.level = ConnectInfo.DNS_LEVEL;
                    info.type = tmp.ipType;
                    list1.add(info);
                    // New addresses go to the front of the returned list but to the end of the
                    // cached one; sorting on the next cache hit decides their stored order.
                    oldlist.add(0, tmp);
                }
                saveCache();
                return oldlist;
            }

        } else {
            // Reached after clearCache. A new empty map is made, so the lookup below misses and
            // the domain starts with only the resolved addresses.
            cacheMap = new ConcurrentHashMap<String, DNSCache>();
            DNSCache dnsCache = null;
            try {
                dnsCache = cacheMap.get(domain);
            } catch (Exception e) {
                AppLogger.info("DnsCacheManagement", Log.getStackTraceString(e));
                MoaApplication.getInstance2().getKvStore().remove("domain_dns_cache_5");
            }
            if (dnsCache == null) {
                dnsCache = new DNSCache();
                cacheMap.put(domain, dnsCache);
            }

            if (null != dnsCache.map) {
                ArrayList<ConnectInfo> connectInfos = new ArrayList<ConnectInfo>();
                for (IpProperty tmp : domainIps) {
                    ConnectInfo info = new ConnectInfo();
                    info.level = ConnectInfo.DNS_LEVEL;
                    info.ip = tmp.ip;
                    info.type = tmp.ipType;
                    connectInfos.add(info);
                }
                dnsCache.map.put(macInfo, connectInfos);
                saveCache();
            }

        }
        return domainIps;
    }

    /**
     * 解析域名
     *
     * @return 解析失败时为null
     */
    public InetAddress[] resolveHost(String ohost) {
        // Throws NullPointerException for a null host. Only the default configured name, which
        // carries a '#' marker, gets special handling. The marker is removed, the name is
        // resolved, and the addresses are deduplicated by their text form in first-seen order; a
        // failure or no addresses gives null. Example: a lookup returning A, A, B yields [A, B].
        // Any other name goes straight to lookupAddresses.
        if (ohost == null) throw new NullPointerException("domain is null");
        if (ohost.equals("svr#.server.example"))//配置文件的域名需要增加"#"的标识
        {
            InetAddress[] addresses = null;
            List<InetAddress> tmpList = new ArrayList<InetAddress>();
            String domain = ohost.replace("#", "");
            try {
                addresses = InetAddress.getAllByName(domain);
                if (addresses != null && addresses.length > 0) {
                    StringBuilder stringBuilder = new StringBuilder("域名->");
                    stringBuilder.append(domain).append(":");
                    for (InetAddress tmp : addresses) {
                        if (null != tmp) {
                            tmpList.add(tmp);
                            stringBuilder.append(tmp.getHostAddress()).append(";");
                        }

                    }
                    AppLogger.info("DnsCacheManagement", stringBuilder.toString());
                }
            } catch (Exception e) {
                AppLogger.info("DnsCacheManagement", Log.getStackTraceString(e));
            }

            if (tmpList.size() > 0) {
                //去除重复的ip
                List<String> ips = new ArrayList<String>();
                List<InetAddress> inetAddresses = new ArrayList<InetAddress>();
                String ip;
                for (InetAddress inetAddress : tmpList) {
                    if (null == inetAddress) {
                        continue;
                    }
                    ip = inetAddress.getHostAddress();
                    if (!TextUtils.isEmpty(ip) && !ips.contains(ip)) {
                        ips.add(ip);
                        inetAddresses.add(inetAddress);
                    }
                }
                ips.clear();
                tmpList.clear();
                InetAddress[] inetAddress = new InetAddress[inetAddresses.size()];
                for (int i = 0; i < inetAddresses.size(); i++) {
                    inetAddress[i] = inetAddresses.get(i);
                }
                return inetAddress;
            }
            return null;
        } else return lookupAddresses(ohost);
    }

    public static InetAddress[] lookupAddresses(@NonNull String domain) {
        // Static, so it needs no instance. Only UnknownHostException is caught, and in that case
        // null is returned; duplicate addresses are kept.
        InetAddress[] addresses = null;
        try {
            addresses = InetAddress.getAllByName(domain);
        } catch (UnknownHostException e) {
            AppLogger.info("DnsCacheManagement", Log.getStackTraceString(e));
        }
        if (null != addresses) {
            StringBuilder ips = new StringBuilder("{");
            for (InetAddress address : addresses) {
                if (null != address) {
                    ips.append(address.getHostAddress()).append(",");
                }
            }
            AppLogger.info("DnsCacheManagement", "getAllByName:  domain = " + domain + ", ips = " + ips);
        }
        return addresses;
    }

    /**
     * 保存预设ip，并刷新缓存
     *
     * @param ips
     */
    public synchronized void saveFixedIps(List<IpProperty> ips) {
        // Replaces both stores of fixed addresses. Every entry is sorted and marked FIXED in
        // place, so the caller's objects change. For the current network the cached list under
        // domain_name is dropped and rebuilt from these addresses alone, which loses earlier
        // levels and failure counts. Then fixed_ip_2 is rewritten.
        if (null == ips || ips.size() == 0) {
            AppLogger.info("DnsCacheManagement", "fixed ips is empty");
            return;
        }
        Collections.sort(ips);
        StringBuilder stringBuilder = new StringBuilder("server apply ips: ");
        for (IpProperty tmp : ips) {
            if (tmp != null) {
                tmp.ipType = IpType.FIXED;//config file ip
                stringBuilder.append(tmp.toString()).append(",");
            }

        }
        AppLogger.info("DnsCacheManagement", stringBuilder.toString());
        PreferenceStore preferenceStore = new PreferenceStore(MoaApplication.getInstance2());
        String domain = preferenceStore.getString("domain_name");
        //删除缓存中的ip
        DNSCache cache = null;
        if (cacheMap != null) {
            try {
                cache = cacheMap.get(domain);
            } catch (Exception e) {
                AppLogger.error("exception", e);
                MoaApplication.getInstance2().getKvStore().remove("domain_dns_cache_5");
            }
            String macAddress = getMacAddress();
            // With cacheMap present but no network identifier, the method returns here and
            // fixed_ip_2 is left as it was.
            if (TextUtils.isEmpty(macAddress)) {
                return;
            }
            if (cache != null && cache.map != null) {
                List<ConnectInfo> infos = cache.map.get(macAddress);
                if (infos != null) {
                    // Removing the list first makes saveIpsToCache build a fresh one instead of
                    // merging into the old entries.
                    cache.map.remove(macAddress);
                }
            }
            // A null cache or map is passed as null so that saveIpsToCache creates a new DNSCache;
            // the addresses are passed as a new list.
            saveIpsToCache(domain, macAddress, (cache != null && cache.map != null) ? cache : null, new ArrayList<IpProperty>(ips));
            // Removing the key and saving again leaves the stored JSON equal to cacheMap after the
            // rebuild.
            preferenceStore.remove("domain_dns_cache_5");
            saveCache();
        }

        PreferenceStore preferenceManager = new PreferenceStore(MoaApplication.getInstance2());
        preferenceManager.remove("fixed_ip_2");
        // main maps to HIGHT and everything else to NORMAL, so readFixedIps reads none of these
        // back as DNS-typed.
        List<FixedIp> fixedIps = toFixedIps(ips);
        Gson gson = new Gson();
        preferenceManager.putString("fixed_ip_2", gson.toJson(fixedIps));
    }

    private List<FixedIp> toFixedIps(List<IpProperty> ipProperties) {
        // A null input gives an empty list, and null entries are skipped.
        if (ipProperties == null) {
            return new ArrayList<FixedIp>(0);
        }
        List<FixedIp> fixedIps = new ArrayList<FixedIp>();
        for (IpProperty tmp : ipProperties) {
            if (tmp != null) {
                FixedIp fixedIp = new FixedIp();
                fixedIp.ip = tmp.ip;
                if (tmp.main) {
                    fixedIp.ipPriority = IpPriority.HIGHT;
                } else {
                    fixedIp.ipPriority = IpPriority.NORMAL;
                }
                fixedIps.add(fixedIp);
            }
        }
        return fixedIps;
    }

    /**
     * 将连接成功的Ip保存，并提升其等级
     *
     * @param ip
     */
    public synchronized void saveConnectedIp(IpProperty ip) {
        // DNS-typed addresses are ignored, so only FIXED or untyped successes raise a level. The
        // cache key is the domain_name preference, which is not necessarily the domain a caller
        // passed to resolveIps.
        if (null == ip) {
            AppLogger.info("DnsCacheManagement", "ip is null");
            return;
        }
        if (ip.ipType == IpType.DNS) {
            return;
        }
        PreferenceStore preferenceManager = new PreferenceStore(MoaApplication.getInstance2());
        String domain = preferenceManager.getString("domain_name");
        if (cacheMap != null) {
            DNSCache cache = null;
            try {
                cache = cacheMap.get(domain);
            } catch (Exception e) {
                AppLogger.info("DnsCacheManagement", Log.getStackTraceString(e));
                MoaApplication.getInstance2().getKvStore().remove("domain_dns_cache_5");
            }
            if (cache == null) {
                cache = new DNSCache();
                cacheMap.put(domain, cache);
            }

            ArrayList<ConnectInfo> infos;
            if (null == cache.map) {
                return;
            }
            String macInfo = getMacAddress();
            if (TextUtils.isEmpty(macInfo)) {
                return;
            }

            infos = cache.map.get(macInfo);
            if (infos == null) {
                AppLogger.info("DnsCacheManagement", String.format("saveConnectedSuccessIp: get macAddress = %s ; List<ConnectInfo> is null", macInfo));
                infos = new ArrayList<ConnectInfo>();
            }
            ArrayList<IpProperty> oldips = new ArrayList<IpProperty>();
            synchronized (infos) {
                for (ConnectInfo connectInfo : infos) {
                    if (null == connectInfo) {
                        continue;
                    }
                    IpProperty ipProperty = new IpProperty();
                    ipProperty.ip = connectInfo.ip;
                    ipProperty.ipType = connectInfo.type;
                    oldips.add(ipProperty);
                }
            }
            //缓存中没有，立即加入
            if (!containsIp(oldips, ip)) {
                ConnectInfo info = new ConnectInfo();
                info.ip = ip.ip;
                info.level = ConnectInfo.DNS_LEVEL;
                info.type = ip.ipType;
                infos.add(info);
                // The put matters only when infos was created above; an existing list is edited in
                // place.
                cache.map.put(macInfo, infos);
            }

            //更新level
            synchronized (infos) {
                for (ConnectInfo tmp : infos) {
                    if (null == tmp || TextUtils.isEmpty(ip.ip) || !ip.ip.equals(tmp.ip)) {
                        continue;
                    }

                    // Only the first matching entry is raised. Example: level -1 with 4 failures
                    // becomes level 2 with 3 failures.
                    tmp.levelIncrease();
                    break;
                }
            }
            saveCache();
        }
    }

    /**
     * 记录连接失败的ip，累计失败次数并调整等级
     *
     * @param ip
     */
    public synchronized void recordFailedIp(IpProperty ip) {
        // Does nothing when the domain has no cache, no map or no list for the current network.
        // Unlike saveConnectedIp, it neither creates entries nor ignores DNS-typed addresses, and
        // only the first entry with the same address is demoted.
        if (null == ip) {
            return;
        }
        PreferenceStore preferenceManager = new PreferenceStore(MoaApplication.getInstance2());
        String domain = preferenceManager.getString("domain_name");
        if (cacheMap != null) {
            DNSCache cache = null;
            try {
                cache = cacheMap.get(domain);
            } catch (Exception e) {
                AppLogger.info("DnsCacheManagement", Log.getStackTraceString(e));
                MoaApplication.getInstance2().getKvStore().remove("domain_dns_cache_5");
            }
            List<ConnectInfo> infos;
            if (cache == null || cache.map == null) {
                return;
            }
            String macInfo = getMacAddress();
            if (TextUtils.isEmpty(macInfo)) {
                return;

            }
            infos = (List<ConnectInfo>) cache.map.get(macInfo);
            if (infos != null) {
                for (ConnectInfo tmp : infos) {
                    if (tmp != null) {
                        if (ip.ip.equals(tmp.ip)) {
                            //降级
                            tmp.failedTimesIncrease();
                            break;
                        }

                    }

                }
                saveCache();
            } else {
                AppLogger.info("DnsCacheManagement", "saveConnectedSuccessIp: get macAddress = " + macInfo + "; List<ConnectInfo> is null");
            }
        }
    }

    private void saveCache() {
        // Serializes the whole map, every domain and network, on each change. No other code here
        // locks cacheMap, so this lock only keeps two saves apart. A
        // ConcurrentModificationException from a list edited during serialization is logged and
        // that write is skipped, so the previous JSON stays until the next save.
        if (cacheMap != null) {
            synchronized (cacheMap) {
                try {
                    final Gson gson = new Gson();
                    String cacheString = gson.toJson(cacheMap);
                    MoaApplication.getInstance2().getKvStore().putString("domain_dns_cache_5", cacheString);
                } catch (ConcurrentModificationException e) {
                    AppLogger.info("DnsCacheManagement", Log.getStackTraceString(e));
                }

            }

        }
    }

    public void saveTempIps(ArrayList<IpProperty> ips) {
        // Stores the list under temp_ip for a single later read by loadTempIps.
        if (null == ips || ips.isEmpty()) {
            AppLogger.info("DnsCacheManagement", "temp ips is empty");
            return;
        }
        Gson gson = new Gson();
        String ipString = gson.toJson(ips);
        PreferenceStore preferenceStore = MoaApplication.getInstance2().getKvStore();
        preferenceStore.putString("temp_ip", ipString);
    }

    public List<IpProperty> loadTempIps() {
        // Works once: the stored value is removed before anything else, so a second call returns
        // null. When a private domain is configured, the stored addresses are discarded and null
        // is returned.
        PreferenceStore preferenceStore = MoaApplication.getInstance2().getKvStore();
        String ipString = preferenceStore.getString("temp_ip");
        MoaApplication.getInstance2().getKvStore().remove("temp_ip");
        if (TextUtils.isEmpty(ipString)) {
            return null;
        }
        List<IpProperty> ips;
        if (hasPrivateDomain()) {
            return null;
        } else {
            Gson gson = new Gson();
            final Type type = new TypeToken<ArrayList<IpProperty>>() {
            }.getType();
            // Malformed JSON throws JsonSyntaxException out of this method; by then the key is
            // already removed.
            ips = gson.fromJson(ipString, type);
            return ips;
        }
    }


    public void setPrivateConfig(final String domain, final int port) {
        // Points the app at a private server. domain_name is overwritten with the private domain,
        // and the port is stored in the form IpPortUtils builds. A background thread resolves the
        // domain and stores its addresses as NORMAL entries under private_fixed_ip, which
        // readFixedIps then uses instead of fixed_ip_2. An empty domain returns before anything is
        // written, and a failed lookup leaves private_fixed_ip as it was.
        AppLogger.info("DnsCacheManagement", "private domain = " + domain + ", port = " + port);
        if (TextUtils.isEmpty(domain)) return;
        PreferenceStore storeManager = MoaApplication.getInstance2().getKvStore();
        storeManager.putString("private_domain_name", domain);
        storeManager.putString("domain_name", domain);
        storeManager.putString("private_port", IpPortUtils.buildPortAndTypeJson(String.valueOf(port)));
        //解析域名
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any name other than the default one goes through lookupAddresses, so duplicate
                // addresses are kept.
                InetAddress[] dnsPrivateArr = resolveHost(domain);
                if (null != dnsPrivateArr) {
                    StringBuilder stringBuilder = new StringBuilder("dns parser ips :");
                    String ip;
                    List<FixedIp> fixedIps = new ArrayList<FixedIp>();
                    for (InetAddress inetAddress : dnsPrivateArr) {
                        if (inetAddress == null) {
                            continue;
                        }

                        ip = inetAddress.getHostAddress();
                        if (!TextUtils.isEmpty(ip)) {
                            FixedIp fixedIp = new FixedIp();
                            fixedIp.ip = ip;
                            fixedIp.ipPriority = IpPriority.NORMAL;
                            fixedIps.add(fixedIp);
                            stringBuilder.append(ip).append(",");
                        }
                    }
                    Gson gson = new Gson();
                    MoaApplication.getInstance2().getKvStore().putString("private_fixed_ip", gson.toJson(fixedIps));
                    AppLogger.info("DnsCacheManagement", "private domain dns parser: " + stringBuilder);
                }
            }
        }).start();
    }

    /**
     * 获取私有服务器的域名
     *
     * @return
     */
    public String getPrivateAddress() {
        PreferenceStore storeManager = MoaApplication.getInstance2().getKvStore();
        return storeManager.getString("private_domain_name");

    }

    /**
     * 默认返回值为-1，port不会出现-1的值
     *
     * @return
     */
    public int getPrivatePort() {
        PreferenceStore storeManager = MoaApplication.getInstance2().getKvStore();
        String port = storeManager.getString("private_port");
        if (TextUtils.isEmpty(port)) {
            return -1;
        }
        return IpPortUtils.parseFirstPort(port);
    }

    /**
     * 清除私有参数
     */
    public void clearPrivateConfig() {
        // Removes every private key and domain_name, so the next initDomainName call restores the
        // default domain. clearCache empties only memory; the stored cache JSON remains until the
        // next saveCache.
        PreferenceStore storeManager = MoaApplication.getInstance2().getKvStore();
        storeManager.remove("private_domain_name");
        storeManager.remove("private_fixed_ip");
        storeManager.remove("private_port");
        storeManager.remove("domain_name");
        clearCache();//清理dns缓存中
        DomainConfig domainConfig = new DomainConfig();
        domainConfig.resetCache();
        domainConfig.initDomainConfig();//重新初始化domain config
    }

    public boolean hasPrivateDomain() {
        // The domain and the port must both be stored; either one alone counts as no private
        // domain.
        PreferenceStore storeManager = MoaApplication.getInstance2().getKvStore();
        String domain = storeManager.getString("private_domain_name");
        String port = storeManager.getString("private_port");
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(port)) {
            return false;
        }
        return true;
    }

    /**
     * 初始化domain name
     */
    public void initDomainName() {
        // Restores the default domain when domain_name is empty. It also does so when domain_name
        // is an IP literal and neither a test domain nor a private domain is set. An ordinary
        // name, or a literal kept for testing or for a private server, is left alone.
        PreferenceStore storeManager = new PreferenceStore(MoaApplication.getInstance2());
        String domain = storeManager.getString("domain_name");
        //恢复domain默认域名
        if (TextUtils.isEmpty(domain))//domain为异常的情况
        {
            storeManager.putString("domain_name", "svr#.server.example");
        } else {
            boolean isIpv4 = IpAddressUtils.isIpv4(domain);
            boolean isIpv6 = IpAddressUtils.isIpv6(domain);
            if (isIpv4 || isIpv6) {
                //添加测试域名，用于测试域名解析过程
                String testDomain = storeManager.getString("domain_name_test");
                if (!TextUtils.isEmpty(testDomain)) {
                    AppLogger.info("DnsCacheManagement", "User set customer ip, ip = " + testDomain);
                } else {
                    if (!hasPrivateDomain()) {
                        storeManager.putString("domain_name", "svr#.server.example");
                    }

                }
            }
        }


    }

    public void clearCache() {
        // Setting cacheMap to null sends resolveIps straight to a live lookup. saveConnectedIp,
        // recordFailedIp and saveFixedIps then skip their cache work until ensureCacheLoaded
        // reloads the map or mergeIps creates a new one.
        if (null != cacheMap) {
            cacheMap.clear();
            cacheMap = null;
        }
    }

    /**
     * One cached address for one network. level and failedTimes record how connections went and
     * drive the sort, while ip, type and priority alone decide equals and hashCode, so history
     * never affects equality.
     */
    class ConnectInfo implements Comparable<ConnectInfo> {

        /**
         * Levels in use: 0 for normal, 1 as set on insertion or reset, -1 and -2 after repeated
         * failures; levelIncrease can raise the level past 1 with no upper limit.
         */
        static final int NOMAL_LEVEL = 0;
        static final int DNS_LEVEL = 1;
        static final int LOWER_LEVEL = -1;
        static final int LOWEST_LEVEL = -2;
        /**
         * Number of failures that moves an entry one level step; the counter restarts at 0 at each
         * step.
         */
        static final int MAX_FAILED_TIMES = 10;
        @SerializedName("ip")
        String ip;
        @SerializedName("type")
        IpType type;
        @SerializedName("priority")
        int priority;
        @SerializedName("failedTimes")
        int failedTimes = NOMAL_LEVEL;
        int level = NOMAL_LEVEL;

        /**
         * Levels 0, -1 and -2 jump to 1 before the increment, so one success takes any of them to
         * 2; a positive level just goes up by one. Each success also takes back one recorded
         * failure.
         */
        public void levelIncrease() {
            if (level == NOMAL_LEVEL) {
                level = DNS_LEVEL;
            } else if (level == LOWER_LEVEL) {
                level = DNS_LEVEL;
            } else if (level == LOWEST_LEVEL) {
                level = DNS_LEVEL;
            }
            level++;
            if (failedTimes > 0) {
                failedTimes = failedTimes - 1;
            }

        }

        public void failedTimesIncrease() {
            // Each failure adds one to failedTimes. After ten failures an entry steps from 0 or
            // above to -1, then to -2, then back to 0, and the count restarts at each step. A
            // failure on a positive level drops it to 0 at once. Example: level 2 with 0 failures
            // becomes level 0 with 1; level 0 with 9 failures becomes level -1 with 0.
            failedTimes++;
            //最低等级，failedTimes需要累计到最大值，才能变成正常等级
            if (level == LOWEST_LEVEL && failedTimes >= MAX_FAILED_TIMES) {
                failedTimes = NOMAL_LEVEL;
                level = NOMAL_LEVEL;
            } else if (level == LOWER_LEVEL && failedTimes >= MAX_FAILED_TIMES) {
                level = LOWEST_LEVEL;
                failedTimes = NOMAL_LEVEL;
            } else if (failedTimes >= MAX_FAILED_TIMES) {
                failedTimes = NOMAL_LEVEL;
                level = LOWER_LEVEL;
            } else if (failedTimes < MAX_FAILED_TIMES && level > NOMAL_LEVEL) {
                level = NOMAL_LEVEL;
            }
        }

        public int getCombine() {
            // Lower is better: failures add to the score and level subtracts from it.
            return failedTimes - level;
        }

        /**
         * Smallest sorts first. With different types FIXED comes first, unless this type is null;
         * next, the higher priority comes first. FIXED entries of equal priority compare as 0, and
         * for other entries level and failure history decide.
         */
        @Override
        public int compareTo(@NonNull ConnectInfo another) {
            //not same type,ignor priority
            if (type == null || type == another.type) {
                //类型一致，才比较
            } else {
                return type == IpType.FIXED ? -1 : 1;
            }
            if (priority < another.priority) {
                return 1;
            }
            if (priority > another.priority) {
                return -1;
            }

            // Priorities are already equal here, so FIXED entries of equal priority compare as 0
            // and keep their relative order, because Collections.sort is stable.
            if (type == IpType.FIXED) {
                if (priority < another.priority) {
                    return 1;
                } else if (priority == another.priority) {
                    return 0;
                } else {
                    return -1;
                }
            } else {
                // For non-fixed entries of different levels the combined score failedTimes - level
                // decides, and a smaller score sorts first. Example: level 1 with 3 failures
                // gives 2, level 2 with 0 failures gives -2, so the second sorts first.
                if (level < another.level) {
                    if (getCombine() > another.getCombine()) {
                        return 1;
                    } else {
                        return -1;
                    }
                } else if (level == another.level) {
                    // Same level: fewer failures come first, and equal failures compare as 0.
                    if (failedTimes > another.failedTimes) {
                        return 1;
                    } else if (failedTimes == another.failedTimes) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    if (getCombine() < another.getCombine()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ConnectInfo that = (ConnectInfo) o;

            return priority == that.priority
                    && (ip != null ? ip.equals(that.ip) : that.ip == null)
                    && type == that.type;
        }

        @Override
        public int hashCode() {
            // Uses the same three fields as equals, which contains and hashed collections rely on.
            int result = ip != null ? ip.hashCode() : 0;
            result = 31 * result + (type != null ? type.hashCode() : 0);
            result = 31 * result + priority;
            return result;
        }
    }

    /**
     * Address record handed to callers and stored as JSON by saveTempIps; main marks a
     * high-priority address and ipType where it came from.
     */
    public static class IpProperty implements Comparable<IpProperty> {
        @SerializedName("ip")
        public String ip;
        @SerializedName("main")
        public boolean main;
        @SerializedName("ipType")
        public IpType ipType;

        @Override
        public String toString() {
            return "IpProperty{" +
                    "ip='" + ip + '\'' +
                    ", ipType=" + ipType +
                    ", main=" + main +
                    '}';
        }

        @Override
        public int compareTo(IpProperty another) {
            // Different types put FIXED first, unless this type is null. Otherwise the result is
            // never 0: this sorts after another when another is main and before it when it is not,
            // which moves main entries forward.
            if (ipType == null || ipType == another.ipType) {
                //类型一致，才比较
            } else {
                return ipType == IpType.FIXED ? -1 : 1;
            }
            return another.main ? 1 : -1;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IpProperty that = (IpProperty) o;
            // All three fields must match, so the same address with a different type or main flag
            // counts as distinct in the duplicate check of toIpProperties.
            return main == that.main
                    && !(ip != null ? !ip.equals(that.ip) : that.ip != null)
                    && ipType == that.ipType;
        }

        @Override
        public int hashCode() {
            int result = ip != null ? ip.hashCode() : 0;
            result = 31 * result + (ipType != null ? ipType.hashCode() : 0);
            result = 31 * result + (main ? 1 : 0);
            return result;
        }
    }

    /**
     * Per-domain holder whose map keys are network identifiers from getMacAddress and whose values
     * are the cached ConnectInfo lists.
     */
    class DNSCache {
        @SerializedName("map")
        public Map<String, ArrayList<ConnectInfo>> map;

        //Map<macAddress,ArrayList<ConnectInfo>>
        public DNSCache() {
            // Because this is a ConcurrentHashMap, a null network identifier cannot be used as a
            // key.
            map = new ConcurrentHashMap<String, ArrayList<ConnectInfo>>();
        }

    }

    /**
     * Lookup with a time limit. Each instance serves one call, and resolved and result are shared
     * between the caller and one worker thread. Whichever side sets resolved first decides the
     * outcome: the worker sets it and hands back its result, or the caller times out and sets it,
     * after which the worker merges its late result into the cache.
     */
    public class DomainResolver {
        private final Object lock = new Object();
        private boolean resolved = false;
        private List<IpProperty> result = null;

        private List<IpProperty> resolveWithTimeout(String domain, String macInfo) {
            List<IpProperty> propertyList = null;
            if (TextUtils.isEmpty(domain)) {
                return null;
            }
            // Resets the shared state before the worker starts; every caller in this class uses a
            // new instance for each lookup.
            resolved = false;
            result = null;
            startResolveThread(domain, macInfo);
            synchronized (lock) {
                try {
                    // Waits once, for at most 2000 ms. If the worker notifies before this wait
                    // begins, the wait runs the full time, but resolved is already true, so the
                    // result is still used.
                    lock.wait(2000);
                } catch (InterruptedException e) {
                    AppLogger.info("DnsCacheManagement", Log.getStackTraceString(e));
                }
            }

            // Returns an empty list when the worker finished without addresses and null on
            // timeout, so callers can tell the two apart.
            if (resolved) {

                if (result != null && result.size() > 0) {
                    propertyList = new ArrayList<IpProperty>();
                    propertyList.addAll(result);
                } else {
                    propertyList = new ArrayList<IpProperty>(0);
                }
            } else {
                // Marks the call as abandoned, so a worker that finishes later takes the merge
                // branch.
                resolved = true;
            }

            return propertyList;
        }

        private void startResolveThread(final String domain, final String macInfo) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    InetAddress[] addresses = resolveHost(domain);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("dns parser ips :");
                    // Checked only after the lookup returns: false means the caller has not given
                    // up yet.
                    if (!resolved) {
                        resolved = true;
                        if (addresses != null) {
                            result = new ArrayList<IpProperty>();
                            for (InetAddress tmp : addresses) {
                                String ip = tmp.getHostAddress();
                                if (TextUtils.isEmpty(ip)) {
                                    continue;
                                }
                                IpProperty ipProperty = new IpProperty();
                                ipProperty.ip = ip;
                                ipProperty.ipType = IpType.DNS;
                                result.add(ipProperty);
                                stringBuilder.append(ip).append(",");
                            }
                        }
                        synchronized (lock) {
                            lock.notify();
                        }
                    } else {
                        if (addresses != null) {
                            result = Collections.synchronizedList(new ArrayList<IpProperty>());
                            for (InetAddress tmp : addresses) {
                                String ip = tmp.getHostAddress();
                                if (TextUtils.isEmpty(ip)) {
                                    continue;
                                }
                                IpProperty ipProperty = new IpProperty();
                                ipProperty.ip = ip;
                                ipProperty.ipType = IpType.DNS;
                                result.add(ipProperty);
                                stringBuilder.append(ip).append(",");
                            }
                        }

                        // mergeIps is synchronized on the outer instance, so this late write waits
                        // for any cache operation in progress. With no addresses, result is null
                        // and the call only triggers the fixed-list fallback and its background
                        // refresh.
                        mergeIps(domain, result, macInfo);
                    }
                    AppLogger.info("DnsCacheManagement", stringBuilder.toString());
                }
            }, "dns parser").start();

        }
    }
}
