/*
 * Stores bitmaps as compressed files in one folder, one file per key named by the prefix plus the
 * URL-encoded key, so every key maps to a single flat file name. No index is kept: an existing
 * file is the entry, and reads decode it again. Each write is followed by a trim that deletes the
 * least recently modified cache files until the folder fits the byte limit; clearing, removing and
 * trimming delete only files with the prefix.
 */
package com.garsadex.pocket.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.garsadex.pocket.log.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A disk cache of bitmaps in one folder: each key is a file "cache_" + the URL-encoded key.
 * Entries past the size limit are removed oldest first.
 */
public class CacheDirs {

    private static final String TAG = "CacheDirs";

    static final String CACHE_FILENAME_PREFIX = "cache_";

    private final File cacheDir;
    private final long maxCacheByteSize;

    /**
     * Private; instances come from open, which makes the folder first.
     */
    private CacheDirs(File cacheDir, long maxByteSize) {
        this.cacheDir = cacheDir;
        this.maxCacheByteSize = maxByteSize;
    }

    /** The cache over the folder (created when absent) holding at most maxByteSize bytes. */
    public static CacheDirs open(Context context, File cacheDir, long maxByteSize) {
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new CacheDirs(cacheDir, maxByteSize);
    }

    /** The named cache folder: in the external cache when storage is mounted, else the internal one. */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can still return null, so the internal cache below is the
            // fallback.
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, uniqueName);
    }

    /** The path the key's file has in the folder; null when the key cannot be encoded. */
    public static String createFilePath(File cacheDir, String key) {
        if (cacheDir == null || key == null) {
            return null;
        }
        try {
            // Asterisks are dropped, then the key is URL-encoded so separators cannot make
            // subfolders: key "a/b c*" becomes "cache_a%2Fb+c".
            return cacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX
                    + URLEncoder.encode(key.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLogger.error(TAG, "createFilePath", e);
            return null;
        }
    }

    public String getFilePath(String key) {
        return createFilePath(cacheDir, key);
    }

    public Boolean containsKey(String key) {
        String path = getFilePath(key);
        return Boolean.valueOf(path != null && new File(path).exists());
    }

    /** The cached bitmap, or null. */
    public Bitmap get(String key) {
        String path = getFilePath(key);
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            // decodeFile gives null for a file it cannot decode; a bitmap too large for memory is
            // logged and also gives null.
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            AppLogger.error(TAG, "decode " + path, e);
            return null;
        }
    }

    public void put(String key, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        String path = getFilePath(key);
        if (path == null || bitmap == null) {
            return;
        }
        // The folder is made again in case it was deleted after open.
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        OutputStream out = null;
        try {
            // An existing file is truncated and rewritten; ImageCache avoids this by checking
            // containsKey first.
            out = new FileOutputStream(path);
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            AppLogger.error(TAG, "put " + key, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        // Trimming follows every write; the new file is the newest, so it is deleted last.
        trimToSize();
    }

    public boolean remove(String key) {
        String path = getFilePath(key);
        // False when the key cannot be encoded, no file exists, or deletion fails.
        return path != null && new File(path).delete();
    }

    public void clearCache() {
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only cache files are deleted; other files in the folder stay.
                if (f.getName().startsWith(CACHE_FILENAME_PREFIX)) {
                    f.delete();
                }
            }
        }
    }

    /** Deletes the oldest entries while the folder holds more than the limit. */
    private void trimToSize() {
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        // A limit of zero or less turns trimming off.
        if (files == null || maxCacheByteSize <= 0) {
            return;
        }
        long total = 0;
        for (File f : files) {
            // The total counts every file in the folder, including ones without the prefix, which
            // the loop below never deletes.
            total += f.length();
        }
        if (total <= maxCacheByteSize) {
            return;
        }
        // Oldest modification time first, so the stalest entries go first.
        java.util.Arrays.sort(files, new java.util.Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.lastModified() < b.lastModified() ? -1 : (a.lastModified() == b.lastModified() ? 0 : 1);
            }
        });
        // With a 10 MB limit and three 4 MB files, the total of 12 MB is over, the oldest file is
        // deleted leaving 8 MB, and the loop stops.
        for (File f : files) {
            if (total <= maxCacheByteSize) {
                break;
            }
            long len = f.length();
            if (f.getName().startsWith(CACHE_FILENAME_PREFIX) && f.delete()) {
                // The total drops only when a deletion succeeds, so a file that cannot be deleted
                // is passed over and the next oldest is tried.
                total -= len;
            }
        }
    }
}
