/*
 * Static accessors for the application context and the logged-in session's contact, tickets,
 * account and server time. Each call reads fresh from MoaApplication or ApplicationUtils, because
 * this class keeps no fields.
 */
package com.garsadex.pocket;

import android.content.Context;

import com.garsadex.pocket.roster.pojo.Contact;

/**
 * 应用上下文与当前会话信息的静态入口（取自 MoaApplication / ApplicationUtils）。
 */
public class AppContextHolder {

    public static Context getContext() {
        return MoaApplication.getInstance2().getApplicationContext();
    }

    /**
     * Returns whatever ApplicationUtils currently holds, so the value follows login and logout
     * changes.
     */
    public static Contact getSelfContact() {
        return ApplicationUtils.getCurrentContact();
    }

    /** 本地缓存的登录票据，没有时为 null */
    public static byte[] getTickets() {
        return ApplicationUtils.getSessionBytes();
    }

    /** 读取当前登录账号 */
    public static String loadAccount() {
        return MoaApplication.getAccount();
    }

    /**
     * Read together with getServerTime when local and server clocks must be reconciled; both come
     * straight from ApplicationUtils.
     */
    public static long getServerTimeOffset() {
        return ApplicationUtils.getServerTimeOffset();
    }

    public static long getServerTime() {
        return ApplicationUtils.getCurrentTime();
    }
}
