/*
 * Declares operations on a key index kept per table. Keys are saved and looked up under a table
 * name and a match string, filtered against stored keys, removed as a list, or cleared for all
 * tables.
 */
package com.garsadex.moacache.store;

import java.util.Collection;
import java.util.List;

/**
 * <p/>
 * 封装对Key索引的操作
 *
 */
public interface KeyIndex<N, K> {
    /**
     * 查询并返回索引的key列表<br/>
     * 命中失败返回null
     */
    List<K> findKeys(N tableName, String keyMatch);

    /**
     * 过滤{@code keyLs}中的key并返回
     * 与数据库的key进行join操作
     * <p/>
     * 命中失败返回null
     */
    List<K> filterKeys(N tableName, List<K> keyLs);

    /**
     * 清理所有索引表
     */
    void clearAll();

    /**
     * 保存索引的key列表到指定table中
     */
    void saveKeys(N tableName, String keyMatch, List<K> keyLs);

    /**
     * 移除特定的key列表
     */
    void removeKeys(N tableName, Collection<K> keyLs);

    List<K> listKeys(N tableName, String keyMatch);
}
