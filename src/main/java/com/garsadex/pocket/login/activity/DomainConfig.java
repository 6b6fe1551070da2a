/*
 * Seeds and maintains connection addresses in the app-wide key-value store. initDomainConfig
 * writes default domain entries when they are missing, starts a background resolution of the
 * ordinary domain and seeds the fixed IP list; apply repeats the seeding and resolution for a new
 * address. resolveDomain writes the first resolved address under "ip" from its own thread, so
 * callers can't read it right after the call; clear removes that entry. resetCache removes the
 * stored fixed IPs and DNS entries so the next initFixedIps call writes them again, while
 * buildIpProperties builds a comparable list in memory without writing anything.
 */
package com.garsadex.pocket.login.activity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.connect.FixedIp;
import com.garsadex.pocket.connect.IpPriority;
import com.garsadex.pocket.connect.dns.DnsCacheManagement;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DomainConfig {

    /*** 初始化域名配置 ***/
    public void initDomainConfig() {
        PreferenceStore kvStore = MoaApplication.getInstance2().getKvStore();
        // 普通域名
        String domain = kvStore.getString("domain_name");
        // A missing or empty domain is replaced by the default, both in the store and for this
        // call's resolution.
        if (TextUtils.isEmpty(domain)) {
            kvStore.putString("domain_name", "svr#.service.example");
            domain = "svr#.service.example";
        }
        if (!TextUtils.isEmpty(domain)) {
           resolveDomain(domain);
        }
        // 容灾域名
        String fixDomain = kvStore.getString("fixed_domain_name");
        // The fallback domain is only written here, never read by this class.
        if (TextUtils.isEmpty(fixDomain)) {
            kvStore.putString("fixed_domain_name", "svr#.service.example");
        }
        // Does nothing when "fixed_ip_2" already holds a list, so a stored list survives restarts
        // until resetCache removes it.
        initFixedIps();
    }
    /*** 清除DNS缓存数据 ***/
    public void resetCache() {
        PreferenceStore kvStore = MoaApplication.getInstance2().getKvStore();
        kvStore.remove("fixed_ip_2");

        // This key carries the MAC address from DnsCacheManagement as a suffix, so it must be
        // built the same way wherever it is written.
        kvStore.remove("ip_pool_version" + DnsCacheManagement.getInstance().
                getMacAddress());

        kvStore.remove("domain_dns_cache_5");
        kvStore.remove("port_and_type");

        DnsCacheManagement.getInstance().clearCache();
    }

    /*** 清除上一个服务器解析出的地址 ***/
    public void clear() {
        MoaApplication.getInstance2().getKvStore().remove("ip");
    }

    /*** 使用新的服务器地址: 重建固定ip并解析该地址 ***/
    public void apply(String address) {
        // Seeding runs first on the calling thread; resolution then starts on its own thread and
        // finishes later.
        initFixedIps();
        resolveDomain(address);
    }

    /*** 初始化ip地址 ***/
    public void initFixedIps() {
        PreferenceStore kvStore = MoaApplication.getInstance2().getKvStore();
        // ip地址
        if (TextUtils.isEmpty(kvStore.getString("fixed_ip_2"))) {
            List<FixedIp> ips = new ArrayList<FixedIp>();
            String ip = kvStore.getString("domain_name_test");
            // A stored "domain_name_test" override replaces the three built-in addresses with a
            // single high-priority entry.
            if (!TextUtils.isEmpty(ip)) {
                FixedIp ipInfo = new FixedIp();
                ipInfo.ip = ip;
                ipInfo.ipPriority = IpPriority.HIGHT;
                ips.add(ipInfo);
            } else {
                // 原始ip
                FixedIp ip0 = new FixedIp();
                ip0.ip = "203.0.113.10";
                ip0.ipPriority = IpPriority.HIGHT;
                ips.add(ip0);

                FixedIp ip1 = new FixedIp();
                ip1.ip = "203.0.113.11";
                ip1.ipPriority = IpPriority.NORMAL;
                ips.add(ip1);

                FixedIp ip2 = new FixedIp();
                ip2.ip = "203.0.113.12";
                ip2.ipPriority = IpPriority.NORMAL;
                ips.add(ip2);
            }
            // The list is stored as JSON before ensureCacheLoaded is called, so the new list is
            // already in the store by then.
            kvStore.putString("fixed_ip_2", new Gson().toJson(ips));
            DnsCacheManagement.getInstance().ensureCacheLoaded();
        }

    }
    /*** 构造ip地址对象 ***/
    public List<DnsCacheManagement.IpProperty> buildIpProperties() {
        List<DnsCacheManagement.IpProperty> ipProperties = new ArrayList<DnsCacheManagement.IpProperty>();
        String domainTest = MoaApplication.getInstance2().getKvStore().getString(
                "domain_name_test");
        // Mirrors initFixedIps: the test override gives one main entry; otherwise only the first
        // built-in address is marked main and the other two keep the default flag.
        if (!TextUtils.isEmpty(domainTest)) {

            DnsCacheManagement.IpProperty propertyTest = new DnsCacheManagement.IpProperty();
            propertyTest.ip = domainTest;
            propertyTest.ipType = DnsCacheManagement.IpType.FIXED;
            propertyTest.main = true;
            ipProperties.add(propertyTest);
            AppLogger.info("connect", "set customer ip : ip = " + domainTest);

        } else {
            // 原始ip
            DnsCacheManagement.IpProperty property1 = new DnsCacheManagement.IpProperty();
            property1.ip = "203.0.113.10";
            property1.ipType = DnsCacheManagement.IpType.FIXED;
            property1.main = true;
            ipProperties.add(property1);

            DnsCacheManagement.IpProperty property2 = new DnsCacheManagement.IpProperty();
            property2.ip = "203.0.113.11";
            property2.ipType = DnsCacheManagement.IpType.FIXED;
            ipProperties.add(property2);

            DnsCacheManagement.IpProperty property3 = new DnsCacheManagement.IpProperty();
            property3.ip = "203.0.113.12";
            property3.ipType = DnsCacheManagement.IpType.FIXED;
            ipProperties.add(property3);
        }
        return ipProperties;
    }
    /*** 解析域名获得ip地址 ***/
    public void resolveDomain(final String domain) {
        // The null check runs on the caller's thread, so a null domain fails there instead of
        // inside the worker thread.
        if (domain == null) {
            throw new NullPointerException("domain is null: domain = " + domain);
        }
        // Each call starts a new thread so the blocking lookup never runs on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InetAddress[] addresses = DnsCacheManagement.getInstance().resolveHost(domain);
                // On a null or empty result the stored "ip" is left as it was, so an older address
                // stays unless clear() removed it.
                if (addresses != null && addresses.length > 0) {
                    String ip = addresses[0].getHostAddress();
                    MoaApplication.getInstance2().getKvStore().putString("ip", ip);
                }
            }
        }).start();

    }
}
