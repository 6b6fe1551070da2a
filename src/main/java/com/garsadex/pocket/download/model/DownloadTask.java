/*
 * In-memory view of one tracked download, kept in DownloadManager's task map. It is a snapshot of
 * a DownloadInfo row's key, url, name, path, mode and status. Afterwards only the status changes,
 * through setStatus, to mirror database updates.
 */
package com.garsadex.pocket.download.model;

public class DownloadTask {
    private String hashCode;
    private String url;
    private String fileName;
    private String filePath;
    private DownloadInfo.DownloadMode type;
    private DownloadInfo.DownloadStatus status;

    public DownloadTask() {
    }

    public DownloadTask(DownloadInfo downloadInfo) {
        this.hashCode = downloadInfo.getHashCode();
        this.url = downloadInfo.getUrl();
        this.fileName = downloadInfo.getFileName();
        this.filePath = downloadInfo.getFilePath();
        this.type = downloadInfo.getType();
        this.status = downloadInfo.getStatus();

    }

    /**
     * Leaves the mode null; DownloadManager builds entries this way for new downloads with status
     * Loading.
     */
    public DownloadTask(String hashCode, String url, String fileName, String filePath, DownloadInfo.DownloadStatus status) {
        this.hashCode = hashCode;
        this.url = url;
        this.fileName = fileName;
        this.filePath = filePath;
        this.status = status;
    }

    public String getHashCode() {
        return hashCode;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public DownloadInfo.DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadInfo.DownloadStatus status) {
        this.status = status;
    }
}
