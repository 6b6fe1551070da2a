/*
 * Keeps the Weibo authorisation in a private preferences file, together with the id of the contact
 * it belongs to; every access goes through the application context.
 */
package com.garsadex.pocket.share;

import android.content.Context;

import com.garsadex.pocket.MoaApplication;

/**
 * 分享用到的本地数据（微博授权）。退出登录时清空，换了用户也清空。
 */
public class ShareCache {
    static final String PREFS = "com_weibo_sdk_android";
    private static final String KEY_OWNER = "owner_contact_id";

    private Context context() {
        return MoaApplication.getInstance2();
    }

    /** 清空保存的微博授权 */
    public void flush() {
        // Clearing the whole file also removes the owner id, so getOwner reads 0 afterwards.
        context().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** 授权所属的联系人，没有时为 0 */
    long getOwner() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_OWNER, 0);
    }

    void setOwner(long contactId) {
        context().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_OWNER, contactId).commit();
    }
}
