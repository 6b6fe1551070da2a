/*
 * Handles the result of a location-count sync. The synced count is compared with the copy stored
 * in personal configuration. When both exist and they differ, the new mode goes into
 * LocationModeCache and a LEGWORK_LOCATION_TIMES_CHANGE broadcast is sent. In every successful
 * case the new mode is then written back as JSON, so a first sync with nothing stored saves the
 * value without broadcasting.
 */
package com.garsadex.pocket.legwork.sync;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.legwork.permission2.LocationModeCache;
import com.garsadex.pocket.legwork.pojo.LocationMode;
import com.garsadex.pocket.log.AppLogger;

public class SyncLocationCallback implements Callback {
    private final String tag = "SyncLegWrkLocationCallback";

    @Override
    public <T> void deliver(Callback.CallbackInfo<T> info) {
        if (!info.error) {
            LocationMode localMode = new LocationMode();
            // The success payload is expected to be the Integer count.
            localMode.locationTime = (Integer) info.data;
            PersonalConfigure configure = PersonalConfigureService.queryConfigure(ConfigureModule.LOCATION_MODE, null);
            Gson gson = new Gson();
            if (configure != null && !TextUtils.isEmpty(configure.configureJson)) {
                LocationMode savedMode = gson.fromJson(configure.configureJson, LocationMode.class);
                // Only notify when the stored location count differs from the synced one
                if (savedMode != null && savedMode.locationTime != localMode.locationTime) {
                    AppLogger.info("SyncLegWrkLocationCallback", "外勤拜访定位次数变更");
                    new LocationModeCache().saveLocationMode(localMode);
                    MoaApplication.getInstance2().sendBroadcast(new Intent(BroadcastActions.LEGWORK_LOCATION_TIMES_CHANGE));
                }
            }
            // The stored JSON is always replaced with the new mode, and a failure while saving is
            // ignored.
            try {
                PersonalConfigureService.saveConfigureJson(ConfigureModule.LOCATION_MODE, gson.toJson(localMode));
            } catch (Exception e) {
            }
            new Callback.CallbackInfo().data = localMode;
        }
    }
}
