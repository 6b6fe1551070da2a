/*
 * Reads the server's store_info JSON, whose function key is func, and copies it into an AppConfig,
 * whose own JSON uses function instead.
 */
package com.garsadex.pocket.app.pojo;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.common.GsonUtils;

public class AppConfigJson {
    @SerializedName("id")
    public String appId;
    @SerializedName("func")
    public String funcName;
    @SerializedName("trial_type")
    public int trialType;

    /**
     * Returns null for null text or when GsonUtils.parseJson returns null; otherwise fields are
     * copied one to one, a missing trial_type giving 0.
     */
    public static AppConfig parseAppConfig(String json) {
        if (json == null) {
            return null;
        }
        AppConfigJson config = GsonUtils.parseJson(json, AppConfigJson.class);
        if (config == null) {
            return null;
        }

        AppConfig appConfig = new AppConfig();
        appConfig.appId = config.appId;
        appConfig.function = config.funcName;
        appConfig.trialType = config.trialType;
        return appConfig;
    }
}
