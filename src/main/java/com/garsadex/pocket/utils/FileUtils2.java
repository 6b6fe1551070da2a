/*
 * Keeps the app's folders under one base directory, chosen again on each call, and creates files
 * in them named by the current time. It also reads, writes and copies whole files, logging
 * failures and returning null, false or "" instead of throwing. Every folder getter goes through
 * subDir, which creates the folder on demand. The stream helpers close their streams through a
 * private close that swallows close errors.
 */
package com.garsadex.pocket.utils;

import android.content.Context;
import android.os.Environment;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * File helpers: the app's storage folders, copying, reading and writing whole files, sizes.
 */
public class FileUtils2 {

    private static final String TAG = "FileUtils2";

    /** File types returned by {@link #getFileType(File)}. */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_GIF = 1;
    public static final int TYPE_JPEG = 2;
    public static final int TYPE_PNG = 3;

    private FileUtils2() {
    }

    /** Root of the app's files: on external storage when mounted, else in the app's own files. */
    private static File baseDir() {
        // The application instance is looked up on each call. When it is null, both branches below
        // are skipped and the fallback folder on external storage is used.
        Context context = MoaApplication.getInstance2();
        File dir = null;
        if (StorageUtils.isExternalStorageMounted() && context != null) {
            // getExternalFilesDir can return null even when storage reports mounted; in that case
            // the app's internal files folder below is used.
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null && context != null) {
            dir = context.getFilesDir();
        }
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory(), "pocket");
        }
        return dir;
    }

    private static File subDir(String name) {
        File dir = new File(baseDir(), name);
        // A creation failure is not reported here. newFile checks the folder again before using
        // it.
        createDirectories(dir);
        return dir;
    }

    public static boolean createDirectories(File dir) {
        // True when the folder already exists or mkdirs makes it with any missing parents. False
        // for null, or when a plain file sits at that path.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    /** Path of the named folder under the app's files, created when absent. */
    public static String getFolderPath(Context context, String name) {
        return subDir(name).getAbsolutePath();
    }

    public static File getDownloadDir() {
        return subDir("download");
    }

    public static File getCacheDir() {
        return subDir("cache");
    }

    private static File newFile(String dirName, String prefix, String suffix) throws IOException {
        File dir = subDir(dirName);
        if (!dir.isDirectory()) {
            throw new IOException("cannot create " + dir);
        }
        // Each name is the prefix, then year, month, day, hour, minute, second and millisecond,
        // then the suffix.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, prefix + stamp + suffix);
        // An existing file with that name is returned as it is, so two calls within the same
        // millisecond share one file.
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }

    /** A new empty jpg in the image folder, e.g. for the camera to write to. */
    public static File createImageFile() throws IOException {
        return newFile("image", "IMG_", ".jpg");
    }

    public static File createTempImageFile() throws IOException {
        return newFile("temp", "IMG_", ".jpg");
    }

    public static File getTempFile() throws IOException {
        return newFile("temp", "TMP_", ".tmp");
    }

    public static File getCacheFile() throws IOException {
        return newFile("cache", "CACHE_", ".jpg");
    }

    /** Saves a voice clip in the voice folder; returns its path, or "" on failure. */
    public static String saveVoiceFile(byte[] voice) {
        // A random UUID name keeps one clip from overwriting another.
        File file = new File(subDir("voice"), UUID.randomUUID().toString() + ".amr");
        return writeBytes(voice, file) ? file.getAbsolutePath() : "";
    }

    public static File[] listFiles(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        // dir.listFiles can also return null on an I/O error, so callers must handle null in both
        // cases.
        return dir.listFiles();
    }

    /** Deletes the folder with everything in it. */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // Children are removed first because File.delete fails on a non-empty folder. Failures on
        // single children are ignored, so the final delete reports whether the whole tree went.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f);
                } else {
                    f.delete();
                }
            }
        }
        return dir.delete();
    }

    /** Whether the file's name is one of the names. */
    public static boolean isInList(File file, String[] names) {
        if (file == null || names == null) {
            return false;
        }
        for (String name : names) {
            if (file.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Copies in to out and closes both; false on failure. */
    public static boolean copyStream(InputStream in, OutputStream out) {
        try {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            AppLogger.error(TAG, e);
            return false;
        } finally {
            // Both streams are closed even after a successful copy, so callers must not reuse
            // them.
            close(in);
            close(out);
        }
    }

    public static boolean copyFile(String source, String dest) {
        return copyFile(source, dest, true);
    }

    /** Copies source to dest; an existing dest is kept unless overwrite. */
    public static boolean copyFile(String source, String dest, boolean overwrite) {
        File src = new File(source);
        File dst = new File(dest);
        if (!src.isFile()) {
            return false;
        }
        // With overwrite false, an existing dest makes the call return false and leaves dest
        // untouched.
        if (dst.exists() && !overwrite) {
            return false;
        }
        // Missing parent folders of dest are made first. If that fails, the error surfaces as the
        // FileOutputStream exception below.
        createDirectories(dst.getParentFile());
        try {
            return copyStream(new FileInputStream(src), new FileOutputStream(dst));
        } catch (IOException e) {
            AppLogger.error(TAG, e);
            return false;
        }
    }

    /** The whole file, or null when it cannot be read. */
    public static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from file.length() cast to int.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            // read may return fewer bytes than asked for, so the loop keeps reading at offset off
            // until the buffer is full or the stream ends.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (IOException e) {
            AppLogger.error(TAG, e);
            return null;
        } finally {
            close(in);
        }
    }

    /** Writes the bytes as the whole file; false on failure. */
    public static boolean writeBytes(byte[] data, File file) {
        if (data == null || file == null) {
            return false;
        }
        createDirectories(file.getParentFile());
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            AppLogger.error(TAG, e);
            return false;
        } finally {
            close(out);
        }
    }

    /** Image type by the first bytes: TYPE_GIF, TYPE_JPEG, TYPE_PNG or TYPE_UNKNOWN. */
    public static int getFileType(File file) {
        byte[] head = new byte[4];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // A file shorter than four bytes, or a single read that returns fewer than four,
            // counts as unknown.
            if (in.read(head) < 4) {
                return TYPE_UNKNOWN;
            }
        } catch (IOException e) {
            return TYPE_UNKNOWN;
        } finally {
            close(in);
        }
        // These are the standard leading bytes: a GIF starts with "GIF8", a JPEG with FF D8, and a
        // PNG with 0x89 followed by "PNG".
        if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return TYPE_GIF;
        }
        // The & 0xff turns the signed byte into 0..255 so it can equal 0xFF. Without it, byte -1
        // would be compared against 255 and never match.
        if ((head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8) {
            return TYPE_JPEG;
        }
        if ((head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return TYPE_PNG;
        }
        return TYPE_UNKNOWN;
    }

    /** Size for display: "512B", "1.5K", "2.3M", "1.1G". */
    public static String formatSize(long size) {
        // Units step by 1024, with at most one decimal and no trailing zero: 1023 gives "1023B",
        // 1536 gives "1.5K", 2048 gives "2K".
        DecimalFormat df = new DecimalFormat("#.#");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }

    /**
     * Close errors are dropped so that cleanup in a finally block never replaces the method's
     * result.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
