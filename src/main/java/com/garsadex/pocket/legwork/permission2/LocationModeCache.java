/*
 * Reads and writes the field-work location mode as JSON in the personal configuration under the
 * LOCATION_MODE module, using Gson in both directions. Both methods catch and log any exception,
 * so callers see a failure only as a null read or a value that was not saved.
 */
package com.garsadex.pocket.legwork.permission2;

import android.text.TextUtils;

import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.legwork.pojo.LocationMode;
import com.garsadex.pocket.log.AppLogger;
import com.google.gson.Gson;

/**
 * 外勤定位方式的本地存取，以 json 存于个人配置 LOCATION_MODE 下
 */
public class LocationModeCache {

    private static final String TAG = "LocationModeCache";

    /** 本地存的定位方式，没有或读取失败时为 null */
    public LocationMode getLocationMode() {
        try {
            PersonalConfigure configure = PersonalConfigureService.queryConfigure(ConfigureModule.LOCATION_MODE, null);
            // A missing or empty JSON string means no stored mode and is not parsed.
            if (configure != null && !TextUtils.isEmpty(configure.configureJson)) {
                return new Gson().fromJson(configure.configureJson, LocationMode.class);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "getLocationMode: " + e);
        }
        return null;
    }

    public void saveLocationMode(LocationMode mode) {
        // A null mode is ignored, so a stored value cannot be cleared through this method.
        if (mode == null) {
            return;
        }
        try {
            PersonalConfigureService.saveConfigureJson(ConfigureModule.LOCATION_MODE, new Gson().toJson(mode));
        } catch (Exception e) {
            AppLogger.error(TAG, "saveLocationMode: " + e);
        }
    }
}
