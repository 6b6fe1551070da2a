package com.garsadex.pocket.utils;

import com.garsadex.pocket.action.StoragePaths;

import java.io.File;

/**
 * Paths in the log folder.
 */
public class LogPathUtils {

    private LogPathUtils() {
    }

    /** The named file of the log folder; the folder itself for an empty name. */
    public static String getLogFilePath(String name) {
        if (name == null || name.length() == 0) {
            return StoragePaths.logDir;
        }
        return StoragePaths.logDir + File.separator + name;
    }
}
