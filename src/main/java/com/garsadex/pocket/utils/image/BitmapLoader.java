package com.garsadex.pocket.utils.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garsadex.pocket.bitmapfun.CacheDirs;
import com.garsadex.pocket.bitmapfun.ImageFetcher;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.FileUtils2;

import java.io.File;

/**
 * An image fetcher that also keeps pictures as files in a folder of its own (e.g. the chat
 * pictures in "IM_Image"), and measures and clears the picture caches.
 */
public class BitmapLoader extends ImageFetcher {

    private static final String TAG = "BitmapLoader";
    private static final int IMAGE_SIZE = 144;

    /** The cache folders measured by computeCacheSize. */
    private static final String[] CACHE_DIRS = { "thumbs", "compression", "http_original", "http" };

    /** Last measured size of the picture caches, shared by all loaders. */
    private static volatile long cacheSize;

    private final File folder;

    public BitmapLoader(Context context, String folderName) {
        super(context, IMAGE_SIZE);
        folder = new File(FileUtils2.getFolderPath(context, folderName));
    }

    public static Bitmap decodeResource(Resources res, int resId) {
        try {
            return BitmapFactory.decodeResource(res, resId);
        } catch (OutOfMemoryError e) {
            AppLogger.error(TAG, "decode " + resId, e);
            return null;
        }
    }

    private File fileOf(String name) {
        File f = new File(name);
        return f.isAbsolute() ? f : new File(folder, name);
    }

    /** Stores the bytes as the named file of the folder; false on failure. */
    public boolean saveToFile(byte[] data, String fileName) {
        return fileName != null && FileUtils2.writeBytes(data, fileOf(fileName));
    }

    /** The picture of the named file of the folder (or of an absolute path); null when missing. */
    public Bitmap loadBitmap(String fileName) {
        if (fileName == null) {
            return null;
        }
        File f = fileOf(fileName);
        if (!f.isFile()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(f.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            AppLogger.error(TAG, "decode " + f, e);
            return null;
        }
    }

    public void clearMemoryCache() {
        if (getImageCache() != null) {
            getImageCache().clearMemoryCache();
        }
    }

    /** Measures the picture caches and this folder; read the result with getCacheSize(). */
    public void computeCacheSize(Context context) {
        long total = sizeOf(folder);
        for (String name : CACHE_DIRS) {
            total += sizeOf(CacheDirs.getDiskCacheDir(context, name));
        }
        cacheSize = total;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    private static long sizeOf(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        long total = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                total += sizeOf(c);
            }
        }
        return total;
    }

    /** Deletes everything inside dir, and dir itself when deleteDir; the measured size is reset. */
    public void deleteFiles(File dir, boolean deleteDir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                if (c.isDirectory()) {
                    deleteFiles(c, true);
                } else {
                    c.delete();
                }
            }
        }
        if (deleteDir) {
            dir.delete();
        }
        cacheSize = 0;
    }
}
