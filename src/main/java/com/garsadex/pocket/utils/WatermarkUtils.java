package com.garsadex.pocket.utils;

import java.io.File;

/**
 * The watermark text stamped on a photo: the time it was taken, e.g. "2024-03-05 14:30".
 */
public class WatermarkUtils {

    private WatermarkUtils() {
    }

    /** The time of the photo file (now when the file is missing). */
    public static String buildWatermark(String filePath) {
        long time = System.currentTimeMillis();
        if (filePath != null) {
            File f = new File(filePath);
            if (f.exists() && f.lastModified() > 0) {
                time = f.lastModified();
            }
        }
        return TimeUtils.formatTime(time, DateFormats.DEFAULT_FORMAT);
    }
}
