/*
 * Tests whether a host string is a literal IP address. IPv4 is checked by regex. IPv6 is checked
 * by counting colon-separated hex groups, where a dotted IPv4 tail counts as two groups and a
 * single "::" stands for the missing ones.
 */
package com.garsadex.pocket.utils;

import java.util.regex.Pattern;

/**
 * Whether a host text is a literal IP address.
 */
public class IpAddressUtils {

    /**
     * Each octet is 0 to 255 with no leading zero, so "01" and "256" both fail.
     */
    private static final Pattern IPV4 = Pattern
            .compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private IpAddressUtils() {
    }

    /** e.g. "192.168.1.10" */
    public static boolean isIpv4(String host) {
        return host != null && IPV4.matcher(host).matches();
    }

    /** e.g. "fe80::1" or "2001:db8:0:0:0:0:2:1" (brackets allowed). */
    public static boolean isIpv6(String host) {
        if (host == null) {
            return false;
        }
        String h = host;
        if (h.startsWith("[") && h.endsWith("]")) {
            h = h.substring(1, h.length() - 1);
        }
        if (h.indexOf(':') < 0 || h.indexOf(":::") >= 0) {
            return false;
        }
        int doubleColon = h.indexOf("::");
        if (doubleColon >= 0 && h.indexOf("::", doubleColon + 1) >= 0) {
            return false;
        }
        // The limit of -1 keeps the empty strings produced by leading, trailing and double colons;
        // they are skipped in the loop below.
        String[] groups = h.split(":", -1);
        int count = 0;
        for (int i = 0; i < groups.length; i++) {
            String g = groups[i];
            if (g.isEmpty()) {
                continue;
            }
            if (i == groups.length - 1 && g.indexOf('.') >= 0) {
                if (!isIpv4(g)) {
                    return false;
                }
                count += 2;
                continue;
            }
            if (g.length() > 4 || !g.matches("[0-9a-fA-F]+")) {
                return false;
            }
            count++;
        }
        return doubleColon >= 0 ? count < 8 : count == 8;
    }
}
