package com.garsadex.pocket.utils;

import com.garsadex.pocket.log.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip archive into a folder, keeping its sub-folders. Entries that would land outside
 * the folder are skipped.
 */
public class ZipExtractor {

    private static final String TAG = "ZipExtractor";

    public boolean unzip(File zip, String targetDir) {
        File root = new File(targetDir);
        ZipFile zf = null;
        try {
            String rootPath = root.getCanonicalPath() + File.separator;
            zf = new ZipFile(zip);
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                File out = new File(root, e.getName());
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                FileUtils2.createDirectories(out.getParentFile());
                InputStream in = zf.getInputStream(e);
                if (!FileUtils2.copyStream(in, new FileOutputStream(out))) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            AppLogger.error(TAG, "unzip " + zip, e);
            return false;
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
}
