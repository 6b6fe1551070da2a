/*
 * Zips a file or folder by walking it recursively. Each folder is written as an entry ending in
 * "/", and each file as an entry named by its path below the source's parent; e.g. a folder docs
 * holding a.txt gives "docs/" and "docs/a.txt".
 */
package com.garsadex.pocket.utils;

import com.garsadex.pocket.log.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a file or a folder (with its sub-folders) into a zip archive.
 */
public class ZipUtil {

    private static final String TAG = "ZipUtil";

    /** Writes source into the zip at target, replacing it; false on failure. */
    public boolean zip(String sourcePath, String targetPath) {
        File source = new File(sourcePath);
        if (!source.exists()) {
            return false;
        }
        ZipOutputStream out = null;
        try {
            // FileOutputStream truncates any existing file at the target path.
            out = new ZipOutputStream(new FileOutputStream(targetPath));
            add(out, source, source.getName());
            // finish writes the archive's central directory, and the close in the finally block
            // releases the file on every path.
            out.finish();
            return true;
        } catch (IOException e) {
            AppLogger.error(TAG, "zip " + sourcePath, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    private void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // An empty folder, or one whose listing returns null, still gets its own entry, so it
            // is kept in the archive.
            File[] children = file.listFiles();
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            if (children != null) {
                for (File c : children) {
                    add(out, c, name + "/" + c.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            // Copies the file in 8 KB chunks until read reports the end of the stream with -1.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
