package com.garsadex.pocket.main.activity2;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity.AppUpdateChecker;
import com.garsadex.pocket.main.activity.CrashLogUploader;
import com.garsadex.pocket.main.activity.DataSyncRunner;

/**
 * The work the main screen starts after login: data sync, the client update check and the upload
 * of crash logs left by earlier runs. restart runs the sync and the update check again.
 */
public class StartupHelper {
    private final LaunchActivity activity;
    private final DataSyncRunner syncRunner;
    private final AppUpdateChecker updateChecker = new AppUpdateChecker();

    public StartupHelper(LaunchActivity activity) {
        this.activity = activity;
        this.syncRunner = new DataSyncRunner(activity);
    }

    public void start() {
        restart();
        try {
            new CrashLogUploader().uploadCrashLogs(activity);
        } catch (Exception e) {
            AppLogger.error("StartupHelper", e);
        }
    }

    public void restart() {
        if (activity.isFinishing()) {
            return;
        }
        syncRunner.startSync();
        updateChecker.checkUpdate(activity);
    }
}
