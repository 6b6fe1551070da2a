/*
 * A composite key made of an ordered list of values. Two keys built from the same values in the
 * same order are equal and hash alike, so they can serve as map keys.
 */
package com.garsadex.moacache.model;

import java.util.ArrayList;
import java.util.List;

public class CacheKey {
    public List<Object> keyMap = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        if (o == null || getClass() != o.getClass()){
            return false;
        }
        CacheKey cacheKey = (CacheKey) o;
        // A null list on either side makes the keys unequal, even when both lists are null.
        if (keyMap == null || cacheKey.keyMap == null) {
            return false;
        }
        if (keyMap.size() != cacheKey.keyMap.size()){
            return false;
        }
        for (int i = 0; i < keyMap.size(); i++) {
            Object key = keyMap.get(i);
            // A null element matches only a null at the same position; other elements are compared
            // with their own equals.
            if (key == null){
                if (cacheKey.keyMap.get(i) != null){
                    return false;
                }else {
                    continue;
                }
            }
            if (!key.equals(cacheKey.keyMap.get(i))){
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // List.hashCode combines element hashes in order, which agrees with the element-by-element
        // equals above.
        return keyMap.hashCode();
    }

    @Override
    public String toString() {
        return "CacheKey{" +
                "keyMap=" + keyMap +
                '}';
    }
}
