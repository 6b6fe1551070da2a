/*
 * Maps a manufacturer string, such as the Build.MANUFACTURER value used for the device info JSON,
 * to a Chinese phone-brand display name through a chain of case-insensitive comparisons, falling
 * back to a generic Android phone label.
 */
package com.garsadex.pocket.workattendance.api;

public class BrandNames {

    public static String getBrandName(String manufacturer) {
        String brandName;
        // The fallback covers unknown manufacturers and null. equalsIgnoreCase returns false for a
        // null argument and the literal is always the receiver, so no null check is needed.
        brandName = "安卓手机";
        // Matching ignores case, so "Xiaomi" and "XIAOMI" both give the Xiaomi name, and the first
        // matching branch wins.
        if ("XIAOMI".equalsIgnoreCase(manufacturer)) {//小米
            brandName = "小米手机";
        } else if ("HUAWEI".equalsIgnoreCase(manufacturer)) {//华为
            brandName = "华为手机";
        } else if ("OPPO".equalsIgnoreCase(manufacturer)) {//oppo
            brandName = "OPPO手机";
        } else if ("MEIZU".equalsIgnoreCase(manufacturer)) {//魅族
            brandName = "魅族手机";
        } else if ("SAMSUNG".equalsIgnoreCase(manufacturer)) {
            brandName = "三星手机";
        } else if ("OnePlus".equalsIgnoreCase(manufacturer)) {//一加手机
            brandName = "一加手机";
        } else if ("ZTE".equalsIgnoreCase(manufacturer)) {//中兴
            brandName = "中兴手机";
        } else if ("vivo".equalsIgnoreCase(manufacturer)) {//vivo
            brandName = "vivo手机";
        } else if ("360".equalsIgnoreCase(manufacturer)) {//360手机
            brandName = "360手机";
        } else if ("lenovo".equalsIgnoreCase(manufacturer)) {//联想
            brandName = "联想手机";
        } else if ("nubia".equalsIgnoreCase(manufacturer)) {
            brandName = "努比亚手机";
        } else if ("Coolpad".equalsIgnoreCase(manufacturer)) {//酷派
            brandName = "酷派手机";
        } else if ("LeMobile".equalsIgnoreCase(manufacturer) || "Letv"
                .equalsIgnoreCase(manufacturer)) {//LeTV，乐视手机

            brandName = "乐视手机";
        } else if ("Motorola".equalsIgnoreCase(manufacturer)) {
            brandName = "摩托罗拉手机";
        } else if ("HTC".equalsIgnoreCase(manufacturer)) {
            brandName = "HTC手机";
        } else if ("smartisan".equalsIgnoreCase(manufacturer)) {//锤子手机
            brandName = "锤子手机";
        } else if ("Gionee".equalsIgnoreCase(manufacturer)) {//金立手机
            brandName = "金立手机";
        } else if ("Hisense".equalsIgnoreCase(manufacturer)) {//海信手机
            brandName = "海信手机";
        } else if ("PHILIPS".equalsIgnoreCase(manufacturer)) {
            brandName = "飞利浦手机";
        } else if ("SONY".equalsIgnoreCase(manufacturer)) {//sony
            brandName = "SONY手机";
        } else if ("LG".equalsIgnoreCase(manufacturer)) {//lg
            brandName = "LG手机";
        } else if ("Haier".equalsIgnoreCase(manufacturer)) {//海尔手机
            brandName = "海尔手机";
        } else if ("DOOV".equalsIgnoreCase(manufacturer)) {//朵唯手机
            brandName = "朵唯手机";
        } else if ("smartisan".equalsIgnoreCase(manufacturer)) {//锤子手机
            brandName = "锤子手机";
        }
        // Exactly one name comes back. For example, "Google" matches no branch and returns the
        // generic label.
        return brandName;
    }
}
