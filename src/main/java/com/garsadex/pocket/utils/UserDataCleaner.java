package com.garsadex.pocket.utils;

import android.content.Context;

import java.io.File;

/**
 * Removes the signed-out user's temporary files (the temp and cache folders of the app's files).
 */
public class UserDataCleaner {

    private UserDataCleaner() {
    }

    public static void clear(Context context) {
        deleteContents(new File(FileUtils2.getFolderPath(context, "temp")));
        deleteContents(FileUtils2.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = FileUtils2.listFiles(dir);
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                FileUtils2.deleteDir(f);
            } else {
                f.delete();
            }
        }
    }
}
