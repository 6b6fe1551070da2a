package com.garsadex.pocket.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * The two-level bitmap cache of the image workers: a memory LRU keyed by the data key, and a disk
 * folder (see {@link CacheDirs}) keyed by prefix + data key.
 */
public class ImageCache {

    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5;
    private static final long DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10;
    private static final int DEFAULT_COMPRESS_QUALITY = 70;

    /** Settings of one cache: folder name, sizes, disk format. */
    public static class CacheParams {
        public String uniqueName;
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public long diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        public int compressQuality = DEFAULT_COMPRESS_QUALITY;
        public boolean memoryCacheEnabled = true;
        public boolean diskCacheEnabled = true;

        public CacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }

    /** Name of the disk cache folder. */
    public final String cacheDirName;

    private final CacheParams params;
    private final CacheDirs diskCache;
    private LruCache<String, Bitmap> memCache;

    public ImageCache(Context context, CacheParams cacheParams) {
        params = cacheParams != null ? cacheParams : new CacheParams("thumbs");
        cacheDirName = params.uniqueName;
        diskCache = params.diskCacheEnabled
                ? CacheDirs.open(context, CacheDirs.getDiskCacheDir(context, params.uniqueName), params.diskCacheSize)
                : null;
        if (params.memoryCacheEnabled) {
            memCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSize)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }
    }

    public void addBitmapToMemCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null || memCache == null) {
            return;
        }
        if (memCache.get(key) == null) {
            memCache.put(key, bitmap);
        }
    }

    /** Keeps the bitmap in memory under data and on disk under prefix + data. */
    public void addBitmapToCache(String prefix, String data, Bitmap bitmap, Bitmap.CompressFormat format) {
        if (data == null || bitmap == null) {
            return;
        }
        addBitmapToMemCache(data, bitmap);
        if (diskCache != null) {
            String key = (prefix == null ? "" : prefix) + data;
            if (!diskCache.containsKey(key)) {
                diskCache.put(key, bitmap, format != null ? format : params.compressFormat, params.compressQuality);
            }
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null || memCache == null ? null : memCache.get(key);
    }

    public Bitmap getBitmapFromDiskCache(String key) {
        return key == null || diskCache == null ? null : diskCache.get(key);
    }

    /** From memory, else from disk. */
    public Bitmap getBitmapFromCache(String key) {
        Bitmap b = getBitmapFromMemCache(key);
        return b != null ? b : getBitmapFromDiskCache(key);
    }

    public void removeBitmapFromMemCache(String key) {
        if (key != null && memCache != null) {
            memCache.remove(key);
        }
    }

    /** Drops the key from memory and disk. */
    public void removeBitmap(String key) {
        removeBitmapFromMemCache(key);
        if (key != null && diskCache != null) {
            diskCache.remove(key);
        }
    }

    public void clearMemoryCache() {
        if (memCache != null) {
            memCache.evictAll();
        }
    }

    public void clearCaches() {
        if (memCache != null) {
            memCache.evictAll();
        }
        if (diskCache != null) {
            diskCache.clearCache();
        }
    }
}
