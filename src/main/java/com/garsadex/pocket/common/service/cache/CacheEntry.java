package com.garsadex.pocket.common.service.cache;

/**
 * One cached configuration value: its key, its content as stored, and the server version.
 */
public class CacheEntry<K> {

    public K key;

    public String content;

    public int version;

    public CacheEntry() {
    }

    public CacheEntry(K key, String content, int version) {
        this.key = key;
        this.content = content;
        this.version = version;
    }

    @Override
    public String toString() {
        return "CacheEntry{key=" + key + ", version=" + version + ", content=" + content + "}";
    }
}
