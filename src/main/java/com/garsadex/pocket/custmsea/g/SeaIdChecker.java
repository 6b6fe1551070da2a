/*
 * Reports true only when the list is non-empty and its first element equals 1; a null first
 * element gives false.
 */
package com.garsadex.pocket.custmsea.g;

import com.garsadex.pocket.utils.CollectionUtils;

import java.util.List;

public class SeaIdChecker {
    public static boolean firstIsOne(List<Long> seaIds) {
        if (CollectionUtils.isNotEmpty(seaIds)) {
            Long first = seaIds.get(0);
            if (Long.valueOf(1L).equals(first)) {
                return true;
            }
        }
        return false;
    }
}
