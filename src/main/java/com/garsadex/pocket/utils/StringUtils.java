package com.garsadex.pocket.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Null-safe string helpers: emptiness, comparison, keyword matching, numbers.
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Whether the two differ, a null and an empty string counting as the same. */
    public static boolean isDifferent(String a, String b) {
        return !(a == null ? "" : a).equals(b == null ? "" : b);
    }

    /** Whether source holds target; false when either is null. */
    public static boolean contains(String source, String target) {
        return source != null && target != null && source.contains(target);
    }

    /** Whether source holds the keyword, ignoring case; false when either is null. */
    public static boolean containsKeyword(String source, String keyword) {
        return source != null && keyword != null
                && source.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()));
    }

    /** The lines joined by line breaks; "" for null. */
    public static String join(List<String> lines) {
        if (lines == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            if (line == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
        return sb.toString();
    }

    /** A number keeping only its digits and a leading '+', e.g. "138 0013-8000" gives "13800138000". */
    public static String normalizeNumber(String number) {
        if (number == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if ((c >= '0' && c <= '9') || (c == '+' && sb.length() == 0)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** A phone number without separators and without the +86/0086 country prefix. */
    public static String formatPhone(String phone) {
        String n = normalizeNumber(phone);
        if (n == null) {
            return null;
        }
        if (n.startsWith("+86")) {
            n = n.substring(3);
        } else if (n.startsWith("0086")) {
            n = n.substring(4);
        } else if (n.startsWith("+")) {
            n = n.substring(1);
        }
        return n;
    }

    public static long parseLong(String s, long defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The values as an array; null entries become 0. */
    public static long[] toLongArray(List<Long> list) {
        if (list == null) {
            return new long[0];
        }
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            Long v = list.get(i);
            result[i] = v == null ? 0L : v;
        }
        return result;
    }

    public static ArrayList<Long> toLongList(long[] values) {
        ArrayList<Long> result = new ArrayList<Long>();
        if (values != null) {
            for (long v : values) {
                result.add(v);
            }
        }
        return result;
    }
}
