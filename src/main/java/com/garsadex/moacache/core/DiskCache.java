package com.garsadex.moacache.core;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.CacheDirs;

import java.io.File;

/**
 * A named cache folder of the app (in the external cache when mounted, else the internal one).
 */
public class DiskCache {
    private final String name;

    public DiskCache(String name) {
        this.name = name;
    }

    public File getDir() {
        return CacheDirs.getDiskCacheDir(MoaApplication.getInstance(), name);
    }

    /** Deletes every file and folder inside the cache folder; the folder itself stays. */
    public void clear() {
        File dir = getDir();
        if (dir != null) {
            deleteContents(dir);
        }
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
