/*
 * Hashes bytes with 64-bit FNV-1a: each byte is XORed in, then the state is multiplied by the
 * prime, wrapping on overflow.
 */
package com.garsadex.pocket.utils;

/**
 * A 64-bit FNV-1a hash of bytes.
 */
public class HashUtils {

    private static final long FNV_OFFSET = 0xcbf29ce484222325L;
    private static final long FNV_PRIME = 0x100000001b3L;

    private HashUtils() {
    }

    public static long hash(byte[] data) {
        long h = FNV_OFFSET;
        // A null array hashes the same as an empty one, to the offset value.
        if (data != null) {
            for (byte b : data) {
                h ^= (b & 0xff);
                h *= FNV_PRIME;
            }
        }
        return h;
    }
}
