package com.garsadex.pocket;

/**
 * 当前登录用户所在公司的信息。
 */
public class UserSession {

    public static String getCompanyName() {
        return ApplicationUtils.getCompanyName();
    }

    public static long getDid() {
        return ApplicationUtils.getDid();
    }
}
