package com.garsadex.pocket.download.http;

/**
 * 下载队列中的一个任务(由FileDownloadTask实现)
 */
public interface DownloadJob {
}
