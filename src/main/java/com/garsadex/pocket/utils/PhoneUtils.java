/*
 * Validates, splits, reformats and extracts mainland-style phone numbers with regular expressions,
 * and opens the dialer. formatPhone chains isPhoneNumber, getAreaCode and insertDash to put a dash
 * after the area code of a digits-only landline number.
 */
package com.garsadex.pocket.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {

    // 验证电话号码
    private static Pattern phonePattern = Pattern.compile("^(010|02\\d|0[3-9]\\d{2})?\\d{6,8}$");

    /**
     * An 11-digit number starting 13, 14, 15 or 18, optionally prefixed by 0.
     */
    private static Pattern mobilePattern = Pattern.compile("^0?1[3458]\\d{9}$");

    /**
     * Like phonePattern, but the area code is required, so group 1 always holds that code when the
     * pattern matches.
     */
    private static Pattern fixedPhonePattern = Pattern.compile("^(010|02\\d|0[3-9]\\d{2})\\d{6,8}$");

    /**
     * 判断一个字符串是否为一个有效的电话号码，区号可有可无
     * 
     * @param str 原字符串
     * @return 是否为有效的电话号码
     */
    public static boolean isPhoneNumber(String str) {
        // str must be non-null.
        return phonePattern.matcher(str).matches();
    }

    /**
     * 获取国内某个电话的区号部分
     */
    public static String getAreaCode(String str) {
        Matcher m = fixedPhonePattern.matcher(str);
        // "01012345678" gives "010" and "031112345678" gives "0311"; an 11-digit mobile number
        // gives null.
        return m.find() ? m.group(1) : null;
    }

    public static String insertDash(int index, String phone) {
        // An index equal to the length appends the dash at the end, while a negative index makes
        // StringBuilder.insert throw.
        if (phone == null || index > phone.length()) {
            return null;
        }

        StringBuilder sb = new StringBuilder(phone);
        sb.insert(index, "-");
        return sb.toString();
    }

    // 格式化电话号码
    public static String formatPhone(String phone) {

        String formatPhone;
        if (phone == null) {
            formatPhone = null;
        } else {
            formatPhone = phone;
            // 如果是手机号 原样返回
            if (PhoneUtils.isPhoneNumber(phone)) {
                String areaCode = PhoneUtils.getAreaCode(phone);
                if (areaCode != null) {
                    // For "01012345678" the area code is "010", so index is 3 and the result is
                    // "010-12345678". Because 6 to 8 digits must follow the code, index is always
                    // inside the string.
                    int index = areaCode.length();
                    char[] chaList = phone.toCharArray();
                    // 如果没有-要添加
                    if (chaList[index] != '-') {
                        formatPhone = PhoneUtils.insertDash(index, phone);
                    }

                }
            }
        }

        return formatPhone;
    }

    public static String removeDash(String phone) {
        if (phone == null) return null;
        return phone.replace("-", "");
    }

    /**
     * 从一段文本中匹配所有手机号码或电话号码
     */
    public static List<String> extractPhoneNumbers(String content) {
        List<String> phoneNumbers = new ArrayList<String>();
        if (!TextUtils.isEmpty(content)) {
            // Finds dashed landline numbers such as 010-12345678 and 11-digit mobile numbers
            // starting 13, 14, 15 or 18; null or empty content yields an empty list.
            String regEx = "((0\\d{2,3}-\\d{7,8})|(1[3584]\\d{9}))";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(content);
            while (m.find()) {
                phoneNumbers.add(m.group(1));
            }
        }
        return phoneNumbers;
    }

    /** Opens the dialer with the number (without dashes or spaces). */
    public static void call(android.content.Context context, String phone) {
        if (phone == null) {
            return;
        }
        // "010-1234 5678" is dialed as "01012345678".
        IntentUtils.dial(context, phone.replaceAll("[ -]", ""));
    }
}
