package com.garsadex.pocket.bitmapfun;

import android.content.Context;

import java.io.File;

/**
 * Where the image caches live on disk.
 */
public class DiskCacheUtils {

    private DiskCacheUtils() {
    }

    /** The named image cache folder, as {@link CacheDirs#getDiskCacheDir} gives it. */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        return CacheDirs.getDiskCacheDir(context, uniqueName);
    }
}
