/*
 * Saves and restores a Weibo OAuth token in the SharedPreferences file com_weibo_sdk_android under
 * the keys uid, access_token and expires_in. Both methods must keep these key names the same.
 */
package com.garsadex.pocket.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 类描述：
 * 保存和读取微博授权信息的工具类
 *
 */
public class WeiboTokenStore {

    /**
     * 保存授权信息
     *
     * @param context 应用程序上下文环境
     * @param accessToken Oauth2AccessToken 对象
     */
    public static void saveToken(Context context, Oauth2AccessToken accessToken){
        // A null context or token is ignored. commit writes the values synchronously.
        if(context==null||accessToken==null){
            return;
        }
        SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android",Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("uid", accessToken.getUid());
        editor.putString("access_token", accessToken.getToken());
        // The value stored is the token's expiry time from getExpiresTime, kept under the
        // expires_in key.
        editor.putLong("expires_in", accessToken.getExpiresTime());
        editor.commit();


    }

    /**
     * 获取本地保存的授权信息
     *
     * @param context 应用程序上下文环境
     * @return Oauth2AccessToken 对象
     */
    public static Oauth2AccessToken loadToken(Context context){
        // Returns null only for a null context. With nothing saved, the token has an empty uid and
        // token and an expiry of 0.
        if(context==null)
        {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android",Context.MODE_APPEND);
        token.setUid(pref.getString("uid", ""));
        token.setToken(pref.getString("access_token", ""));
        token.setExpiresTime(pref.getLong("expires_in", 0));
        return token;
    }
}
