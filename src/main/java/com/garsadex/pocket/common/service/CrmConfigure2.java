/*
 * ORMLite row for the t_fast_configure table, plus converters between rows and Integer-keyed
 * CacheEntry objects whose key holds the type. A null input maps to null, and the list converters
 * drop elements that convert to null.
 */
package com.garsadex.pocket.common.service;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.service.cache.CacheEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置数据结构，分类存储每一个配置信息
 */
@DatabaseTable(tableName = "t_fast_configure")
public class CrmConfigure2 {
    @DatabaseField(columnName = "type")
    public int type;

    @DatabaseField(columnName = "content")
    public String content;//如果content里面是json串，则为json对象的toJson

    @DatabaseField(columnName = "version")
    public int version;

    /**
     * Both ids are read from ApplicationUtils each time an instance is created, including
     * instances created by the converters below.
     */
    @DatabaseField(columnName = "own_id")
    public long ownId = ApplicationUtils.getServerId();

    @DatabaseField(columnName = "client_id")
    public long clientId = ApplicationUtils.getDid();

    public static CrmConfigure2 fromCacheEntry(CacheEntry<Integer> entry) {
        CrmConfigure2 c = null;
        // A null key would throw when unboxed into the int type, so such entries yield null.
        if(entry != null && entry.key != null) {
            c = new CrmConfigure2();
            c.type = entry.key;
            c.content = entry.content;
            c.version = entry.version;
        }
        return c;
    }

    public static List<CrmConfigure2> fromCacheEntries(List<CacheEntry<Integer>> entries) {
        List<CrmConfigure2> cs = null;
        if(entries != null) {
            // Null or unconvertible entries are skipped, so the result can be shorter than the
            // input. A null input gives null, and an empty input gives an empty list.
            cs = new ArrayList<CrmConfigure2>();
            for(CacheEntry<Integer> entry : entries) {
                CrmConfigure2 c = fromCacheEntry(entry);
                if(c != null) {
                    cs.add(c);
                }
            }
        }
        return cs;
    }

    public static CacheEntry<Integer> toCacheEntry(CrmConfigure2 c) {
        // Only type, content and version carry over; ownId and clientId have no place in the
        // entry.
        return c == null ? null : new CacheEntry<Integer>(c.type, c.content, c.version);
    }
    
    public static List<CacheEntry<Integer>> toCacheEntries(List<CrmConfigure2> cs) {
        List<CacheEntry<Integer>> entries = null;
        if(cs != null) {
            entries = new ArrayList<CacheEntry<Integer>>();
            for(CrmConfigure2 c : cs) {
                CacheEntry<Integer> entry = toCacheEntry(c);
                if(entry != null) {
                    entries.add(entry);
                }
            }
        }
        return entries;
    }
}
