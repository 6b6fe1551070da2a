package com.garsadex.pocket.common;

/**
 * Checks on byte arrays.
 */
public class ByteArrayUtils {

    /** True for null or no bytes. */
    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }
}
