package com.garsadex.pocket.loader;

import android.text.TextUtils;

import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.log.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP file transfer: downloads a file from a (signed) download address and uploads a file
 * as the request body. Both run on the calling thread.
 */
public class FileTransfer {
    private static final String TAG = "FileTransfer";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;
    private static final int BUFFER_SIZE = 8192;

    /**
     * Downloads url to target. When target is a directory the file is named after hashCode in it.
     * The data goes to a temporary file first, so a broken download never leaves a partial file
     * under the final name.
     *
     * @param callback the caller's result callback; the caller reports the outcome itself
     * @return the downloaded file, or null when the download failed
     */
    public File downloadFile(String hashCode, String url, String target, CallbackWithType callback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(target)) {
            return null;
        }
        File file = new File(target);
        if (file.isDirectory()) {
            file = new File(file, hashCode);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            AppLogger.info(TAG, "can not create dir " + parent);
            return null;
        }
        File temp = new File(file.getAbsolutePath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = open(url);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                AppLogger.info(TAG, "download " + hashCode + " failed, http " + code);
                return null;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            copy(in, out);
            out.close();
            out = null;
            if (file.exists() && !file.delete()) {
                AppLogger.info(TAG, "can not replace " + file);
            }
            return temp.renameTo(file) ? file : null;
        } catch (IOException e) {
            AppLogger.error(TAG, e);
            return null;
        } finally {
            close(in);
            close(out);
            if (temp.exists()) {
                temp.delete();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sends the file at path as the body of a POST to url.
     *
     * @return the response text
     * @throws IOException when the file can not be read, the request fails or the server answers
     *                     with an error status
     */
    public String uploadFile(String path, String url) throws IOException {
        File file = new File(path);
        HttpURLConnection conn = open(url);
        InputStream in = null;
        OutputStream out = null;
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode((int) file.length());
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            in = new FileInputStream(file);
            out = conn.getOutputStream();
            copy(in, out);
            out.close();
            out = null;
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("upload " + path + " failed, http " + code);
            }
            InputStream body = conn.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                copy(body, bytes);
                return bytes.toString("UTF-8");
            } finally {
                close(body);
            }
        } finally {
            close(in);
            close(out);
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
