package com.garsadex.pocket.bitmapfun;

import java.io.File;

/**
 * Where a picture's cached files are.
 */
public class PictureFileLocator {

    private PictureFileLocator() {
    }

    /** The original-size cache file of the picture, as {@link ImageWorker#getOriginalFile} gives it. */
    public static File getOriginalFile(PictureInfo.Type type, String label) {
        return ImageWorker.getOriginalFile(type, label);
    }
}
