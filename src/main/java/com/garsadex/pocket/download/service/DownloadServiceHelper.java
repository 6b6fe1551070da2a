/*
 * Returns the DownloadManager instance for the context by calling DownloadManager.getInstance.
 */
package com.garsadex.pocket.download.service;

import android.content.Context;

/**
 * 取应用端的下载管理器(绑定下载服务)
 */
public class DownloadServiceHelper {

    public static DownloadManager get(Context context) {
        return DownloadManager.getInstance(context);
    }
}
