package com.garsadex.moacache.store;

import android.support.v4.util.SimpleArrayMap;

import com.garsadex.moacache.model.CacheResult;

import java.util.Collection;
import java.util.List;

/**
 * <p>
 * sqllite持久化<br>
 * <p>
 * 热数据<br>
 * <p>
 * 缓存层（内存层）<br>
 *
 */
public interface CacheTable<K, V> {
    /**
     * 数据加载到全局map中
     *
     * @return 新加入(原先没有)的条数
     */
    int loadAll(SimpleArrayMap<K, V> dataMap);

    /**
     * 查询数据<br>
     */
    CacheResult<List<V>>
    queryValues(Collection<K> keyLs);

    /**
     * 保存数据<br>
     * sqllite持久化<br>
     * 热数据<br>
     * 缓存层（内存层）<br>
     */
    void saveAll(SimpleArrayMap<K, V> keyValues);

    /**
     * 指定keyList删除
     */
    void deleteKeys(Collection<K> keyLs);

    /**
     * 清里所有表数据
     */
    void clear();

    /**
     * 剔除所有在维护期间过期的数据<br>
     *
     * @param expiredTime
     * @return 返回剔除任务的个数
     */
    int evictExpired(long expiredTime);
}
