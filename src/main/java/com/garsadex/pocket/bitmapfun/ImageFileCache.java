package com.garsadex.pocket.bitmapfun;

import java.io.File;

/**
 * Files of the image caches, looked up by key.
 */
public class ImageFileCache {

    private ImageFileCache() {
    }

    /** The thumbnail cache file of the key (may not exist yet), as {@link ImageWorker#getThumbFileByKey} finds it. */
    public static File getThumbFileByKey(String key) {
        return ImageWorker.getThumbFileByKey(key);
    }
}
