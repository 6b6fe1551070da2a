package com.garsadex.pocket.utils;

import android.os.Environment;

import java.io.File;

/**
 * Saves the files a light app downloads: the downloaded file (its path given as content) is
 * copied to the public Download folder, then the listener hears the end. clearCache() empties
 * the app's own download folder.
 */
public class DownloadHandler {

    public interface DownloadListener {
        void onFinish();
    }

    private static final DownloadHandler INSTANCE = new DownloadHandler();

    private DownloadListener listener;
    private String content;

    private DownloadHandler() {
    }

    public static DownloadHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /** The path of the downloaded file. */
    public synchronized void setContent(String content) {
        this.content = content;
    }

    /** Copies the file to the public Download folder (keeping its name) and reports the end. */
    public void save() {
        String path;
        DownloadListener l;
        synchronized (this) {
            path = content;
            l = listener;
        }
        if (path != null) {
            File src = new File(path);
            if (src.isFile()) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                FileUtils2.createDirectories(dir);
                FileUtils2.copyFile(src.getAbsolutePath(), new File(dir, src.getName()).getAbsolutePath(), true);
            }
        }
        if (l != null) {
            l.onFinish();
        }
    }

    public void clearCache() {
        File[] files = FileUtils2.listFiles(FileUtils2.getDownloadDir());
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    FileUtils2.deleteDir(f);
                } else {
                    f.delete();
                }
            }
        }
    }
}
