/*
 * Holds the app's session state: the current chat contact, server token, encryption key, cache
 * timestamp, private cloud flag and a message sequence live in static fields, while image cache
 * parameters, lazily built ImageCache loaders and device info live on one lazily created instance.
 * Setters simply replace the stored value, except the private cloud status, which is also written
 * to or removed from the application's key-value store. The loader getters read the params fields,
 * so unless initCaches has run first those loaders are built with null params. nextSequence seeds
 * its counter from IdGenerator on first use and then counts up.
 */
package com.garsadex.pocket;

import android.os.Build;

import com.garsadex.pocket.bitmapfun.ImageCache;
import com.garsadex.pocket.job.CacheManager;
import com.garsadex.pocket.common.IdGenerator;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.vo.DomainSetting;

import java.util.concurrent.atomic.AtomicLong;

/**
 * app当前会话
 */
public class AppSession {

    // ----------------------------------单例-------------------------------
    private static AppSession instance;

    // ---------------------------------静态变量---------------
    private static Contact currentContact;

    private static String serverAddress;

    private static String serverToken;

    private static byte[] encryptionKey;

    public static boolean initialized = false;

    private static long cacheTimestamp;

    // 私有云
    private static int privateCloudStatus = -1;

    /**
     * Zero means not yet seeded; see nextSequence.
     */
    private static AtomicLong messageSequence = new AtomicLong(0L);

    // ---------------------------实例变量（全局对象）------------------------------

    public ImageCache.CacheParams thumbCacheParams = null;

    public ImageCache.CacheParams compressionCacheParams = null;

    public ImageCache.CacheParams originalCacheParams = null;

    private ImageCache thumbLoader = null;

    public ImageCache compressionLoader = null;

    private ImageCache originalLoader = null;

    // --------------------------------------------------------------------
    public TypeRef typeRef;

    public static Object lock = null;

    public DomainSetting domainSetting = null;

    public MoaApplication.ChatKey appConfig = null;

    private ApplicationUtils.BuildInfo deviceInfo;

    public static class TypeRef {

        public String name;

        public Class clazz;
    }

    private AppSession() {
    }

    // ----------------------------静态方法（全局对象的读取，寄生单例）---------------------------
    public static AppSession getInstance() {
        // The outer check skips locking once the instance exists; the inner check, made under the
        // class lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (AppSession.class) {
                if (instance == null) {
                    instance = new AppSession();
                }
            }
        }
        return instance;
    }

    // ----------------------------静态方法（静态变量的读取，单例）---------------------------
    /**
     * 获得当前会话的联系人
     * 
     * @return 会话联系人
     */
    public static Contact getCurrentContact() {
        return currentContact;
    }

    /**
     * 设置当前会话的联系人
     * 
     * @param currentContact 会话联系人
     */
    public static void setCurrentContact(Contact currentContact) {
        AppSession.currentContact = currentContact;
    }

    /**
     * 获得当前会话的联系人的 serverId
     * 
     * @return 会话联系人服务器id
     */
    public static long getCurrentServerId() {
        // Returns 0 when no contact is set, so callers get 0 instead of a NullPointerException.
        return (getCurrentContact() != null) ? getCurrentContact().getServerId() : 0L;
    }

    public static long getUserId() {
        return ApplicationUtils.getServerId();
    }

    public static long getServerTime() {
        return ApplicationUtils.getCurrentTime();
    }

    public static String getCurrentContactName() {
        // Gives an empty name rather than null when no contact is set.
        return (getCurrentContact() != null) ? getCurrentContact().name : "";
    }

    public static void setServerAddress(String serverAddress) {
        AppSession.serverAddress = serverAddress;
    }

    /**
     * 获得当前的server token
     */
    public static String getServerToken() {
        return serverToken;
    }

    public static void setServerToken(String serverToken) {
        AppSession.serverToken = serverToken;
    }

    public static byte[] getEncryptionKey() {
        return encryptionKey;
    }

    public static void setEncryptionKey(byte[] encryptionKey) {
        AppSession.encryptionKey = encryptionKey;
    }

    public static long getCacheTimestamp() {
        return cacheTimestamp;
    }

    public static void setCacheTimestamp(long cacheTimestamp) {
        AppSession.cacheTimestamp = cacheTimestamp;
    }

    public static boolean isPrivateCloud() {
        // Only status 1 counts as private cloud; the initial -1 and the 0 set by
        // resetPrivateCloudStatus both read as false.
        return privateCloudStatus == 1;
    }

    public static void setPrivateCloudStatus(int status) {
        AppSession.privateCloudStatus = status;
        // The in-memory field is set first, then the same value is stored under
        // "private_cloud_status" in the application's key-value store.
        MoaApplication.getInstance2().getKvStore().put("private_cloud_status", status);
    }

    public static void resetPrivateCloudStatus() {
        AppSession.privateCloudStatus = 0;
        MoaApplication.getInstance2().getKvStore().remove("private_cloud_status");
    }

    /**
     * Creates each params object and the thumbnail loader only if absent, so repeated calls keep
     * existing objects; the compression and original loaders are left to their getters.
     */
    public void initCaches() {
        if (thumbCacheParams == null) {
            thumbCacheParams = new ImageCache.CacheParams("thumbs");
        }

        if (compressionCacheParams == null) {
            compressionCacheParams = new ImageCache.CacheParams("compression");
        }

        if (originalCacheParams == null) {
            originalCacheParams = new ImageCache.CacheParams("http_original");
        }

        if (thumbLoader == null) {
            thumbLoader = new ImageCache(MoaApplication.getInstance2(), thumbCacheParams);
        }

    }

    public ImageCache getThumbLoader() {
        if (thumbLoader == null) {
            thumbLoader = new ImageCache(MoaApplication.getInstance2(), thumbCacheParams);
        }

        return thumbLoader;
    }

    public ImageCache getCompressionLoader() {
        if (compressionLoader == null) {
            compressionLoader = new ImageCache(MoaApplication.getInstance2(), compressionCacheParams);
        }

        return compressionLoader;
    }

    public ImageCache getOriginalLoader() {
        if (originalLoader == null) {
            originalLoader = new ImageCache(MoaApplication.getInstance2(), originalCacheParams);
        }

        return originalLoader;
    }

    /**
     * 清除所有缓存
     */
    public void clearCaches() {

        // 清理文件缓存
        CacheManager.getInstance().getThumbCache().clear();
        CacheManager.getInstance().getCompressionCache().clear();
        CacheManager.getInstance().getOriginalCache().clear();
        CacheManager.getInstance().getDownloadCache().clear();
        CacheManager.getInstance().getAudioCache().clear();
        CacheManager.getInstance().getTempCache().clear();

        // Only the thumbnail params are dropped; a later initCaches call rebuilds them.
        thumbCacheParams = null;
    }

    /**
     * 获取设备信息
     */
    public ApplicationUtils.BuildInfo getDeviceInfo() {
        // The extra text is built once and kept; for SDK level 28 and model X it reads
        // "SystemVersion: Android28  phone info:X  ".
        if (deviceInfo == null) {
            deviceInfo = new ApplicationUtils.BuildInfo();

            StringBuilder sb = new StringBuilder();
            sb.append("SystemVersion: Android")
                .append(Build.VERSION.SDK_INT)
                .append("  ")
                .append("phone info:")
                .append(Build.MODEL)
                .append("  ");

            deviceInfo.extra = sb.toString();
        }

        // The network class is looked up again on every call, while the extra text stays as first
        // built.
        deviceInfo.network = NetChangeReciver.getNetworkClass(MoaApplication.getInstance2()).name();
        return deviceInfo;
    }

    public long nextSequence() {
        // The first call replaces 0 with an id from IdGenerator, and every call returns the
        // incremented value, so a seed of 1000 gives 1001, then 1002.
        if (messageSequence.get() == 0L) {
            long id = IdGenerator.generateId();
            messageSequence.set(id);
        }
        return messageSequence.incrementAndGet();
    }
}
