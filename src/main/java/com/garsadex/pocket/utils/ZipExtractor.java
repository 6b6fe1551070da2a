/*
 * Extracts each zip entry under the target folder, creating parent folders as needed, and closes
 * the archive even when writing fails.
 */
package com.garsadex.pocket.utils;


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


    public void unzip(File zip, String targetDir) throws IOException {
        File root = new File(targetDir);
        ZipFile zf = new ZipFile(zip);
        try {
            // The trailing separator keeps a sibling such as /data/outside from passing as inside
            // /data/out; an entry like "../x" resolves outside the folder and is skipped.
            String rootPath = root.getCanonicalPath() + File.separator;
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
                // Parent folders are made here as well, since an archive need not list its folders
                // as separate entries.
                FileUtils2.createDirectories(out.getParentFile());
                InputStream in = zf.getInputStream(e);
                // A failed copy stops the whole unzip, and files written before it stay on disk.
                if (!FileUtils2.copyStream(in, new FileOutputStream(out))) {
                    throw new IOException("unzip " + zip + ": cannot write " + out);
                }
            }
        } finally {
            zf.close();
        }
    }
}
