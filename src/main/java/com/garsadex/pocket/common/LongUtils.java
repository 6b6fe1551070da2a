/*
 * Null-safe comparison of a boxed Long with a primitive long.
 */
package com.garsadex.pocket.common;

/**
 * 关于Long的一些工具方法
 * 
 */
public class LongUtils {

    /**
     * 判断一个Long是否和某一个long值相等
     * 
     * @param longObject
     * @param l
     * @return
     */
    public static boolean equalsLong(Long longObject, long l) {
        // A null Long is never equal, so the unboxing below cannot throw.
        boolean isEqual = false;
        if (longObject != null && longObject.longValue() == l) {
            isEqual = true;
        }
        return isEqual;
    }
}
