package com.garsadex.pocket.utils.codec;

/**
 * Bytes as hexadecimal text.
 */
public class HexUtils {

    private HexUtils() {
    }

    /** Two digits per byte, e.g. {0x1f, 0xa0} gives "1fa0" (or "1FA0" with upperCase). */
    public static String toHexString(byte[] data, boolean upperCase) {
        if (data == null) {
            return null;
        }
        char[] digits = (upperCase ? "0123456789ABCDEF" : "0123456789abcdef").toCharArray();
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(digits[(b >> 4) & 0xf]).append(digits[b & 0xf]);
        }
        return sb.toString();
    }
}
