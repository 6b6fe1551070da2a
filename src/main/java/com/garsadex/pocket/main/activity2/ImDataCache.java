/*
 * Lazily created singleton that holds the recent session list with each entry's read message id,
 * loaded once from the key-value store as JSON. updateItemTimes changes or appends entries,
 * buildIndexArrays turns the list into two id-keyed lookups, and save writes the whole object back
 * as JSON under the same key. All three hold one shared lock. setData and save also synchronize on
 * the instance.
 */
package com.garsadex.pocket.main.activity2;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.CacheKeys;
import com.garsadex.pocket.IM.vo.GroupReadVo;
import com.garsadex.pocket.IM.vo.SessionListVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 存储最近会话列表的已读时间戳 注：线程安全
 */
public class ImDataCache {

    /**
     * Created on first getInstance call and kept in this static field for the life of the process.
     */
    private static ImDataCache instance;
    /**
     * Stays null when nothing was cached or the stored JSON failed to parse.
     */
    public SessionListVo data = null;

    /**
     * Shared by save, updateItemTimes and buildIndexArrays, so an update never interleaves with
     * indexing or serialization.
     */
    private final Lock lock = new ReentrantLock();

    private ImDataCache() {
        // 取上次缓存下来的会话列表数据
        String json = MoaApplication.getInstance2().getKvStore().getString(CacheKeys.MessageKeys.sessionListKey);
        if (!TextUtils.isEmpty(json)) {
            try {
                // A parse failure is logged and leaves data null, so later updates and index
                // builds do nothing or return null.
                data = new Gson().fromJson(json, SessionListVo.class);
            } catch (Exception e) {
                AppLogger.logException("exception", e);
            }
        }
    }

    /**
     * Double-checked locking: the common path skips the monitor, and the second null check stops
     * two threads from each building an instance.
     */
    public static ImDataCache getInstance() {
        if (instance == null) {
            synchronized (ImDataCache.class) {
                if (instance == null) {
                    instance = new ImDataCache();
                }
            }
        }
        return instance;
    }

    public SessionListVo getData() {
        return data;
    }

    public synchronized void setData(SessionListVo data) {
        this.data = data;
    }

    public synchronized void save() {
        lock.lock();
        try {
            // With null data nothing is written and the previously stored JSON is left as it is.
            if (data != null) {
                MoaApplication.getInstance2().getKvStore()
                        .putString(CacheKeys.MessageKeys.sessionListKey, new Gson().toJson(data));
            }
        } finally {
            lock.unlock();
        }
    }

    // ------------- 提供对data的一些设置与查询
    /**
     * 更新readMsgSid，找不到对应项时新增一项
     */
    public void updateItemTimes(long pid, long gid, long readMsgSid) {
        lock.lock();
        try {
            // 数据合理
            if (data != null && CollectionUtils.isNotEmpty(data.sessions)) {
                boolean done = false;
                // 遍历寻找这个对象
                for (GroupReadVo vo : data.sessions) {
                    if (vo == null) {
                        continue;
                    }
                    // Each entry is first checked against a positive pid, then against a positive
                    // gid. With pid=0 and gid=7 only an entry whose gid is 7 can match; a zero or
                    // negative id never matches.
                    if (pid > 0 && pid == vo.pid) {
                        vo.readMsgSid = readMsgSid;
                        done = true;
                        break;
                    } else if (gid > 0 && gid == vo.gid) {
                        vo.readMsgSid = readMsgSid;
                        done = true;
                        break;
                    }
                }
                // No match appends a new entry with both ids exactly as passed, including zero
                // ids.
                if (!done) {
                    GroupReadVo vo = new GroupReadVo();
                    vo.pid = pid;
                    vo.gid = gid;
                    vo.readMsgSid = readMsgSid;
                    data.sessions.add(vo);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 构建两个索引结构,分别是联系人和群组的键值--->vo结构，在需要判断单个key对应项时使用
     */
    public LongSparseArray<GroupReadVo>[] buildIndexArrays() {
        // Held until the end so the list is not changed while the indexes are built.
        lock.lock();
        try {
            if (data == null) {
                return null;
            }
            List<GroupReadVo> vos = data.sessions;
            // A null list returns null; an empty list yields two empty indexes.
            if (vos == null) {
                return null;
            }
            LongSparseArray<GroupReadVo> pi = new LongSparseArray<GroupReadVo>();
            LongSparseArray<GroupReadVo> gi = new LongSparseArray<GroupReadVo>();
            for (GroupReadVo vo : vos) {
                if (vo == null) {
                    continue;
                }
                // An entry with both a positive pid and a positive gid goes into both indexes.
                // When two entries share an id, the later one overwrites the earlier.
                if (vo.pid > 0) {
                    pi.put(vo.pid, vo);
                }
                if (vo.gid > 0) {
                    gi.put(vo.gid, vo);
                }
            }

            // Index 0 is keyed by pid, index 1 by gid. The values are the same objects held in
            // data.sessions, not copies.
            LongSparseArray<GroupReadVo>[] result = new LongSparseArray[] { pi, gi };
            return result;
        } finally {
            lock.unlock();
        }
    }
}
