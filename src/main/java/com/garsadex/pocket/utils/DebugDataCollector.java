package com.garsadex.pocket.utils;

import android.content.Context;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.log.AppLogger;

import java.io.File;

/**
 * Gathers the app's databases and preferences into the log folder, packed as one zip, so that a
 * log upload carries them.
 */
public class DebugDataCollector {

    private static final String TAG = "DebugDataCollector";

    private final Context context = MoaApplication.getInstance2();
    private final File workDir = new File(StoragePaths.logDir, "debug");

    private void copyDir(File from, File to) {
        File[] files = FileUtils2.listFiles(from);
        if (files == null) {
            return;
        }
        FileUtils2.createDirectories(to);
        for (File f : files) {
            if (f.isFile()) {
                FileUtils2.copyFile(f.getAbsolutePath(), new File(to, f.getName()).getAbsolutePath(), true);
            }
        }
    }

    public void exportDatabase() {
        File dbDir = context.getDatabasePath("x").getParentFile();
        copyDir(dbDir, new File(workDir, "databases"));
    }

    public void exportPreferences() {
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        copyDir(prefsDir, new File(workDir, "shared_prefs"));
    }

    /** Zips what was gathered into the log folder and removes the loose copies. */
    public void packFiles() {
        if (!workDir.exists()) {
            return;
        }
        String zip = new File(StoragePaths.logDir, "debug_" + System.currentTimeMillis() + ".zip").getAbsolutePath();
        if (new ZipUtil().zip(workDir.getAbsolutePath(), zip)) {
            FileUtils2.deleteDir(workDir);
        } else {
            AppLogger.info(TAG, "pack failed");
        }
    }
}
