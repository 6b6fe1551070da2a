/*
 * Checks files chosen for upload against the blocked types and the size limits from
 * FilterFileConfigure, returning one of the RESULT codes and telling the listener which check
 * failed. The limits are copied in MB by refresh, so changes to the configure object take effect
 * only after refresh runs again. checkSize compares a file's length against both limits, while
 * check takes a size and a name from the caller and tests only the type and the WiFi limit.
 */
package com.garsadex.pocket.cloud.activity.presenter;

import com.garsadex.pocket.action.MimeTypes;
import com.garsadex.pocket.cloud.FilterFileConfigure;
import com.garsadex.pocket.log.AppLogger;

import java.io.File;

/**
 * 按FilterFileConfigure检查要上传的文件的类型和大小，不通过时通知监听者
 */
public class FileSizeChecker {

    public static final int RESULT_OK = 0;
    public static final int RESULT_ZERO_SIZE = 1;
    public static final int RESULT_OVER_WIFI_LIMIT = 2;
    public static final int RESULT_OVER_NO_WIFI_LIMIT = 3;
    public static final int RESULT_TYPE_LIMIT = 4;

    /**
     * Limits are in MB; multiplying an int limit by this long keeps the byte count in long range,
     * e.g. a 4096 MB limit gives 4294967296 bytes with no int overflow.
     */
    private static final long MB = 1024L * 1024L;

    /**
     * 选择文件上传时的提示
     */
    public interface FileSizeListener {
        void showUnsupportedType(File file);

        void showSizeOverWifiLimit(File file, int limit);

        void showSizeOverNoWifiLimit(File file, int limit);

        void showZeroSizeWarning(File file);

        void showPathUnreachable(File file);

        /** The tag the checker logs its checks under. */
        String getLogTag();
    }

    /**
     * 按大小和文件名检查时的提示
     */
    public interface SizeCheckListener {
        void onSizeExceeded(int limit);

        void onVideoTypeLimit();
    }

    private final FilterFileConfigure configure;
    private final FileSizeListener listener;
    private int wifiLimit;
    private int noWifiLimit;

    public FileSizeChecker(FilterFileConfigure configure, FileSizeListener listener) {
        // A null configure falls back to a default instance, so later reads of its fields need no
        // null checks.
        this.configure = configure != null ? configure : new FilterFileConfigure();
        this.listener = listener;
        refresh();
    }

    /**
     * 重新读取上限
     */
    public void refresh() {
        wifiLimit = configure.wifiLimitMb;
        noWifiLimit = configure.noWifiLimitMb;
    }

    /**
     * WiFi下的上限(MB)
     */
    public int getWifiLimit() {
        return wifiLimit;
    }

    /**
     * 非WiFi下需要确认的大小(MB)
     */
    public int getNoWifiLimit() {
        return noWifiLimit;
    }

    private boolean isBlocked(String name) {
        // A null name is never blocked; otherwise the file type MimeTypes derives from the name is
        // looked up in the configured blocked types.
        return name != null && configure.blockedTypes.contains(MimeTypes.getFileType(name));
    }

    /**
     * 类型是否允许上传
     */
    public boolean checkType(File file) {
        if (isBlocked(file.getName())) {
            if (listener != null) {
                AppLogger.info(listener.getLogTag(), "type not allowed: " + file.getName());
                listener.showUnsupportedType(file);
            }
            return false;
        }
        return true;
    }

    /**
     * 文件不存在或不可读
     */
    public boolean hasFileError(File file) {
        // True means an error: the path is missing, is a directory or cannot be read.
        if (!file.isFile() || !file.canRead()) {
            if (listener != null) {
                AppLogger.info(listener.getLogTag(), "file not readable: " + file.getPath());
                listener.showPathUnreachable(file);
            }
            return true;
        }
        return false;
    }

    /**
     * @return RESULT_OK表示可以直接上传
     */
    public int checkSize(File file, boolean wifi) {
        long size = file.length();
        if (listener != null) {
            AppLogger.info(listener.getLogTag(), "size " + size + " of " + file.getName() + ", wifi " + wifi);
        }
        // An empty file is rejected before the limits are looked at, whatever the network.
        if (size <= 0) {
            if (listener != null) {
                listener.showZeroSizeWarning(file);
            }
            return RESULT_ZERO_SIZE;
        }
        // The WiFi limit caps every network, while the no-WiFi limit is checked only off WiFi.
        // With limits of 100 and 20 MB, a 50 MB file gives RESULT_OK on WiFi and
        // RESULT_OVER_NO_WIFI_LIMIT off it.
        if (size > wifiLimit * MB) {
            if (listener != null) {
                listener.showSizeOverWifiLimit(file, wifiLimit);
            }
            return RESULT_OVER_WIFI_LIMIT;
        }
        if (!wifi && size > noWifiLimit * MB) {
            if (listener != null) {
                listener.showSizeOverNoWifiLimit(file, noWifiLimit);
            }
            return RESULT_OVER_NO_WIFI_LIMIT;
        }
        return RESULT_OK;
    }

    /**
     * 按大小(字节)和文件名检查
     *
     * @return RESULT_OK表示通过
     */
    public int check(double size, String name, SizeCheckListener checkListener) {
        // Any blocked type reports onVideoTypeLimit and RESULT_TYPE_LIMIT, the only path that
        // returns that code; the type test runs before the size test.
        if (isBlocked(name)) {
            if (checkListener != null) {
                checkListener.onVideoTypeLimit();
            }
            return RESULT_TYPE_LIMIT;
        }
        if (size > wifiLimit * MB) {
            if (checkListener != null) {
                checkListener.onSizeExceeded(wifiLimit);
            }
            return RESULT_OVER_WIFI_LIMIT;
        }
        return RESULT_OK;
    }
}
