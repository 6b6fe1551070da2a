/*
 * Turns value objects into CacheKey instances by reading, through reflection, the fields marked
 * with CacheDataKey on a given class. getKeyFields finds those fields once per class and caches
 * them in a shared concurrent map. buildKeys and buildKeyMap both rely on it, and buildKeyMap also
 * maps each key back to its object. wrapKeys instead wraps each raw non-null value as a
 * one-element key.
 */
package com.garsadex.moacache.util;

import android.support.v4.util.SimpleArrayMap;

import com.garsadex.moacache.CacheLog;
import com.garsadex.moacache.annotation.CacheDataKey;
import com.garsadex.moacache.model.CacheKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TableKeyHelper {
    private static class KeyField {
        Field field;
    }

    /**
     * This map is shared across threads. A class with no annotated fields is never cached, so it
     * is scanned again on every call.
     */
    private static final ConcurrentHashMap<Class, List<KeyField>> fieldCache = new ConcurrentHashMap<>();

    private static List<KeyField> getKeyFields(Class poClass) {
        if (poClass == null) {
            CacheLog.log("TableKeyHelper", "getField() poClass == null ");
            return null;
        }
        List<KeyField> keyFields = fieldCache.get(poClass);
        // Two threads may scan the same class at once; the later put replaces the earlier list,
        // which holds the same fields.
        if (keyFields == null) {
            keyFields = new ArrayList<>();
            // Only fields declared on poClass itself are seen, not inherited ones. The order
            // returned here sets the element order inside every CacheKey.
            for (Field f : poClass.getDeclaredFields()) {
                if (f == null || f.getAnnotation(CacheDataKey.class) == null) {
                    continue;
                }
                if (!f.isAccessible()) {
                    f.setAccessible(true);  // 让get()和set()方法可以直接访问
                }
                KeyField keyField = new KeyField();
                keyField.field = f;
                keyFields.add(keyField);
            }
            if (!keyFields.isEmpty()) {
                fieldCache.put(poClass, keyFields);
            } else {
                CacheLog.log("TableKeyHelper", "getField() can not find field with CacheDataKey in " + poClass);
            }
        }
        // When nothing is annotated, an empty list is returned, so callers build keys with empty
        // keyMaps, and all such keys equal one another.
        return keyFields;
    }

    public static Collection<CacheKey> buildKeys(Class poClass, Collection<Object> values) {
        try {
            List<KeyField> keyFields = getKeyFields(poClass);
            Collection<CacheKey> keyLs = null;
            // A null class or null values gives null rather than an empty collection.
            if (keyFields != null && values != null) {
                keyLs = new ArrayList<>();
                for (Object value : values) {
                    CacheKey cacheKey = new CacheKey();
                    for (KeyField f : keyFields) {
                        // Field.get throws on a null or wrong-typed value. The catch then drops
                        // the whole batch and returns null.
                        cacheKey.keyMap.add(f.field.get(value));
                    }
                    keyLs.add(cacheKey);
                }
            }
            return keyLs;
        } catch (Exception e) {
            CacheLog.log("TableKeyHelper", "batchGetKey() ", e);
        }
        return null;
    }

    /**
     * 构建value和CacheKey的对应关系
     */
    public static KeyBatch buildKeyMap(Class poClass, Collection<Object> values) {
        try {
            List<KeyField> keyFields = getKeyFields(poClass);
            KeyBatch batch = null;
            if (keyFields != null && values != null) {
                batch = new KeyBatch();
                for (Object value : values) {
                    CacheKey cacheKey = new CacheKey();
                    for (KeyField f : keyFields) {
                        cacheKey.keyMap.add(f.field.get(value));
                    }
                    batch.keys.add(cacheKey);
                    // Values with equal key fields produce equal keys. The later value replaces
                    // the earlier one in objectsByKey, while keys keeps both entries.
                    batch.objectsByKey.put(cacheKey, value);
                }
            }
            return batch;
        } catch (Exception e) {
            CacheLog.log("TableKeyHelper", "batchGetKey() ", e);
        }
        return null;
    }

    public static class KeyBatch {
        public List<CacheKey> keys = new ArrayList<>();
        public SimpleArrayMap<CacheKey, Object> objectsByKey = new SimpleArrayMap<>();
    }

    public static Collection<CacheKey> wrapKeys(Collection<Object> values) {
        List<CacheKey> keyLs = null;
        if (values != null) {
            keyLs = new ArrayList<>();
            for (Object v : values) {
                // Null values are skipped, so the result can be shorter than the input.
                if (v != null) {
                    CacheKey cacheKey = new CacheKey();
                    cacheKey.keyMap.add(v);
                    keyLs.add(cacheKey);
                }
            }
        }
        return keyLs;
    }
}
