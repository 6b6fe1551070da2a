package com.garsadex.pocket.common;

/**
 * Emptiness checks under the name the roster requests use.
 */
public class EmptyUtils {

    /** True for null or no bytes. */
    public static boolean isEmpty(byte[] bytes) {
        return ByteArrayUtils.isEmpty(bytes);
    }
}
