/*
 * ORMLite-mapped row of the t_download_task table, holding one transfer's key, url, target path,
 * sizes, mode and status. Creation time, owner id and a Loading status are filled in whenever an
 * object is constructed. The url and hash columns are unique, so the store's upsert by url and
 * upsert by hash each hit at most one row.
 */
package com.garsadex.pocket.download.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.MoaApplication;

import java.util.Date;

/**
 * 文件上传下载model
 */
@DatabaseTable(tableName = "t_download_task")
public class DownloadInfo {


    /**
     * Generated by the database; objects built with the five-argument constructor keep 0 until
     * inserted.
     */
    @DatabaseField(columnName = "id", generatedId = true, index = true, unique = true)
    private int id;

    @DatabaseField(canBeNull = false, columnName = "created_time")
    private long createTime = new Date().getTime();

    @DatabaseField(canBeNull = false, columnName = "own_id")
    private long ownId = MoaApplication.getInstance2().getCurrentUserId();//当前用户

    @DatabaseField(canBeNull = false, columnName = "status", dataType = DataType.ENUM_INTEGER)
    private DownloadStatus status = DownloadStatus.Loading;//任务状态

    @DatabaseField(canBeNull = true, columnName = "hash_code", unique = true)
    private String hashCode;

    @DatabaseField(canBeNull = false, columnName = "url", unique = true)
    private String url;

    @DatabaseField(canBeNull = false, columnName = "file_path")
    private String filePath;

    @DatabaseField(canBeNull = true, columnName = "file_name")
    private String fileName;

    @DatabaseField(columnName = "current_size")
    private long currentSize;

    @DatabaseField(columnName = "totle_size")
    private long totleSize;

    @DatabaseField(canBeNull = false, columnName = "type", dataType = DataType.ENUM_INTEGER)
    private DownloadMode type;

    @DatabaseField(columnName = "client_id")
    public long clientId;

    public DownloadInfo() {
        //这个是为ormlite加载而保留
    }

    /**
     * Sizes stay 0 and status stays Loading; the store saves objects built here as whole rows.
     */
    public DownloadInfo(String hashCode, String url, String filePath, String fileName, DownloadMode type) {
        this.hashCode = hashCode;
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.type = type;
    }

    public String getHashCode() {
        return hashCode;
    }

    public String getFilePath() {
        return filePath;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public long getTotleSize() {
        return totleSize;
    }

    public DownloadMode getType() {
        return type;
    }

    public enum DownloadStatus {
        Loading,//数据初始化
        PAUSE,//暂停，或者没有添加到执行队列
        FINISH,//完成啦
        FAILURE//任务下载失败
    }

    public enum DownloadMode {
        Upload, Download
    }
}
