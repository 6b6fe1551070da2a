/*
 * Contract PreferenceStore implements: text reads, plus int reads and writes, by key.
 */
package com.garsadex.pocket.utils.store;

/**
 * 键值存储：按键读写本地保存的字符串与整数，取不到时得到 null 或 0。
 */
public interface KvStore {

    String get(String key);

    int getInt(String key);

    void putInt(String key, int value);
}
