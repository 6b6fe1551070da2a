package com.garsadex.pocket.utils;

import android.app.Activity;

/**
 * System settings screens.
 */
public class SysUtils {

    private SysUtils() {
    }

    /**
     * Opens the location (GPS) settings; showAlert tells when no settings screen exists,
     * newTask starts it in a task of its own.
     */
    public static void startGpsSettingActivity(Activity activity, boolean showAlert, boolean newTask) {
        IntentUtils.openLocationSettingsWithFlags(activity, showAlert, newTask);
    }
}
