/*
 * A second name for the AppSession singleton; every call returns AppSession.getInstance().
 */
package com.garsadex.pocket;

/**
 * 应用运行期数据缓存，即 AppSession 的单例。
 */
public class AppDataCache {

    public static AppSession getInstance() {
        return AppSession.getInstance();
    }
}
