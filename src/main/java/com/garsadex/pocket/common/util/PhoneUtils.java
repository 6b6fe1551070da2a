package com.garsadex.pocket.common.util;

/**
 * <输入合法的手机号的限制>
 */
public class PhoneUtils {
    /**
     * 自己监测输入手机号限制
     *
     * @param phone 手机号
     * @return 是返回true
     */
    public static boolean isPhoneNumber(String phone) {
        // Accepts exactly 11 digits starting with 13x, 15x, 18x or 147. Inside the brackets the
        // comma is a literal character, so "1,x" prefixes also match. Null returns false.
        return phone != null && phone.matches("((1[3,5,8]{1}[0-9]{1})|147)[0-9]{8}");
    }
}
