package com.garsadex.pocket.utils.crypto;

import android.util.Base64;

/**
 * Bytes as text for JSON fields: Base64 without line breaks.
 */
public class ByteStrings {

    private ByteStrings() {
    }

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The bytes of the text; null for null or text that is not Base64. */
    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
