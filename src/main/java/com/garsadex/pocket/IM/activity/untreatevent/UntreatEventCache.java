package com.garsadex.pocket.IM.activity.untreatevent;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.IM.activity.message.MsgItemVo;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.UntreatKeys;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Caches the refresh record persisted in the key-value store; all flag mutators work on the shared
 * static instance, never on the object they are called on.
 */
public class UntreatEventCache {
    private static volatile UntreatEventCache instance = new UntreatEventCache();
    final private int timeoutMillis;
    private volatile UntreatRecord cache;

    public UntreatEventCache() {
        // Thirty minutes: 1000 * 60 * 30 = 1,800,000 ms.
        timeoutMillis = 1000 * 60 * 30;
    }

    /**
     * Returns a bitmask: 1 when there is no record or pending flags exist, 2 when the record is
     * older than the timeout; e.g. both gives 3.
     */
    public int checkRefresh(UntreatRecord record) {
        int refresh = 0;
        if (record == null) {
            //保存进 store
            if (instance != null) {
                // A missing record is replaced with an empty one, so the next call sees a record
                // with no time and no flags.
                instance.saveRecord(new UntreatRecord());
            }
            refresh = 1;
        } else {
            //检查是否需要刷新
            if (record.refreshFlags > 0) {
                refresh = refresh | 1;
            }
            int flag = 0;
            //过期时间检查
            if (record.lastTime != null && Math.abs(System.currentTimeMillis() - record.lastTime) > timeoutMillis) {
                flag = flag | 2;
            }

            if (flag > 0) {
                // Expiry restamps lastTime and raises bits 4 to 32, so the next check within the
                // timeout reports only the pending flags.
                markUntreated();
            }

            AppLogger.info("untreated_event", "refresh refreshUntreat = " + refresh + ", refreshOverTime = "
                    + flag);
            // Combined after logging, so the log shows the two causes separately.
            refresh = refresh | flag;
        }
        return refresh;
    }

    /**
     * Returns null when nothing is stored or the stored JSON fails to parse; callers must handle
     * null.
     */
    public UntreatRecord loadRecord() {
        String json = MoaApplication.getInstance2().getKvStore().getString(UntreatKeys.refreshTimeKey());

        UntreatRecord record = null;
        if (TextUtils.isEmpty(json)) {
            record = null;
        } else {
            try {
                record = new Gson().fromJson(json, UntreatRecord.class);
            } catch (Exception e) {
                AppLogger.error("exception", e);
                record = null;
            }

        }
        return record;
    }

    /**
     * Synchronized so concurrent writers do not interleave their serialize-and-put steps.
     */
    public synchronized void saveRecord(UntreatRecord record) {
        String json = new Gson().toJson(record);
        if (!TextUtils.isEmpty(json)) {
            MoaApplication.getInstance2().getKvStore().putString(UntreatKeys.refreshTimeKey(), json);
        }
    }

    public void resetFlags() {
        instance.ensureLoaded();
        if (instance.cache != null) {
            // AND with 0 clears every bit.
            instance.cache.refreshFlags = instance.cache.refreshFlags & 0;
            saveRecord(instance.cache);
        }
    }

    public void markUntreated() {
        instance.ensureLoaded();
        if (instance.cache != null) {
            instance.cache.lastTime = System.currentTimeMillis();
            // Sets bits 4, 8, 16 and 32 together, 60 in total, and stamps the current time.
            instance.cache.refreshFlags |= 4 | 8 | 16 | 32;
            saveRecord(instance.cache);
        }
    }

    /**
     * 设置全部的未处理标识位
     */
    public void setAllFlags() {
        instance.ensureLoaded();
        if (instance.cache != null) {
            // A negative value would carry high bits through the OR, so it is zeroed first; the
            // result is then exactly 0xffff plus any lower bits already set.
            if (instance.cache.refreshFlags < 0) {
                instance.cache.refreshFlags = 0;
            }
            instance.cache.refreshFlags |= 0xffff;
            saveRecord(instance.cache);
        }
    }

    /**
     * Loads only once; after a failed load, every later call retries until a record is stored.
     * Stored records are not created here, so flag setters do nothing when no record exists.
     */
    private void ensureLoaded() {
        if (cache == null) {
            cache = loadRecord();
        }
    }

    public static void markBit1() {
        instance.ensureLoaded();
        if (instance.cache != null) {
            instance.cache.refreshFlags |= 1;
            instance.saveRecord(instance.cache);
        }
    }

    public static void markBit2() {
        instance.ensureLoaded();
        if (instance.cache != null) {
            instance.cache.refreshFlags |= 2;
            instance.saveRecord(instance.cache);
        }
    }

    public static void markBit4() {
        instance.ensureLoaded();
        if (instance.cache != null) {
            instance.cache.refreshFlags |= 4;
            instance.saveRecord(instance.cache);
        }
    }

    public static void markBit8() {
        instance.ensureLoaded();
        if (instance.cache != null) {
            instance.cache.refreshFlags |= 8;
            instance.saveRecord(instance.cache);
        }
    }

    public static void markBit16() {
        instance.ensureLoaded();
        if (instance.cache != null) {
            instance.cache.refreshFlags |= 16;
            instance.saveRecord(instance.cache);
        }
    }

    public static void markBit32() {
        instance.ensureLoaded();
        if (instance.cache != null) {
            instance.cache.refreshFlags |= 32;
            instance.saveRecord(instance.cache);
        }
    }

    public static void markBit64() {
        instance.ensureLoaded();
        if (instance.cache != null) {
            instance.cache.refreshFlags |= 64;
            instance.saveRecord(instance.cache);
        }
    }

    public static void markBit128() {
        instance.ensureLoaded();
        if (instance.cache != null) {
            instance.cache.refreshFlags |= 128;
            instance.saveRecord(instance.cache);
        }
    }

    public static void markBit256() {
        instance.ensureLoaded();
        if (instance.cache != null) {
            instance.cache.refreshFlags |= 256;
            instance.saveRecord(instance.cache);
        }
    }

    public static void markBit512() {
        instance.ensureLoaded();
        if (instance.cache != null) {
            instance.cache.refreshFlags |= 512;
            instance.saveRecord(instance.cache);
        }
    }

    /**
     * Drops the in-memory copy so the next access reloads from the store.
     */
    public static void reset() {
        instance.cache = null;
    }

    /**
     * 退出登录时清掉保存的刷新记录和各类未处理数量
     */
    public static void clear() {
        instance.cache = null;
        MoaApplication.getInstance2().getKvStore().remove(UntreatKeys.refreshTimeKey());
        MoaApplication.getInstance2().getKvStore().remove(UntreatKeys.dataKey());
    }

    /**
     * Never returns null: empty, unparsable or null JSON yields an empty list.
     */
    public ArrayList<MsgTypeCount> loadUntreatCounts() {
        String json = MoaApplication.getInstance2().getKvStore().getString(UntreatKeys.dataKey());
        ArrayList<MsgTypeCount> typeCounts = null;
        if (TextUtils.isEmpty(json)) {
            typeCounts = new ArrayList<MsgTypeCount>();
        } else {
            try {
                typeCounts = new Gson().fromJson(json, new TypeToken<ArrayList<MsgTypeCount>>() {
                }.getType());
                if (typeCounts == null) {
                    typeCounts = new ArrayList<MsgTypeCount>();
                }
            } catch (Exception e) {
                AppLogger.error("exception", e);
                typeCounts = new ArrayList<MsgTypeCount>();
            }

        }

        return typeCounts;
    }

    public void saveUntreatCounts(ArrayList<MsgTypeCount> typeCounts) {
        if (typeCounts != null) {
            String json = new Gson().toJson(typeCounts);
            MoaApplication.getInstance2().getKvStore().putString(UntreatKeys.dataKey(), json);
        }
    }

    public int getUntreatCount(ArrayList<MsgTypeCount> typeCounts, MsgItemVo.MsgType msgType) {
        int count = 0;
        // A null list or type gives 0; a matching entry with a null count also gives 0.
        if (CollectionUtils.isNotEmpty(typeCounts) && msgType != null) {
            Iterator<MsgTypeCount> iterator = typeCounts.iterator();
            while (iterator.hasNext()) {
                MsgTypeCount msgTypeCount = iterator.next();
                if (msgTypeCount == null) {// 防止空指针异常
                    // Null entries are removed from the caller's list as a side effect.
                    iterator.remove();
                } else {
                    if (msgType == msgTypeCount.msgType) {
                        count = msgTypeCount.count != null ? msgTypeCount.count : 0;
                        break;
                    }
                }
            }
        }

        return count;
    }

    /**
     * Replaces the count of the first entry with the same type, or appends the given object if
     * none matches. Null entries met before a match are removed.
     */
    public void updateUntreatCount(ArrayList<MsgTypeCount> typeCounts, MsgTypeCount count) {
        if (typeCounts != null && count != null && count.msgType != null) {
            boolean exist = false;
            Iterator<MsgTypeCount> iterator = typeCounts.iterator();
            while (iterator.hasNext()) {
                MsgTypeCount msgTypeCount = iterator.next();
                if (msgTypeCount == null) {// 防止空指针异常
                    iterator.remove();
                } else {
                    if (count.msgType == msgTypeCount.msgType) {
                        msgTypeCount.count = count.count;
                        exist = true;
                        break;
                    }
                }
            }
            if (!exist) {
                typeCounts.add(count);
            }

        }

    }

}
