/*
 * Mutable holder for the state of one picture or file transfer: the parsed picture or file
 * descriptor, the current status, progress, local path and size. Each field is set independently
 * through its setter.
 */
package com.garsadex.pocket.roster.activity;

import com.garsadex.pocket.IM.activity.ImJsonParser;

/**
 * 联系人传输信息
 */
public class TransferInfo {


    /**
     * 图片
     */
    private ImJsonParser.ImPictureOrFile pictureOrFile;
    /**
     * 当前下载 or 上传状态
     */
    private TransferStatus status;
    /**
     * 进度
     */
    private int progress;
    /**
     * 文件路径
     */
    private String path;

    /**
     * 文件大小
     */
    private long size;


    public ImJsonParser.ImPictureOrFile getPictureOrFile() {
        return pictureOrFile;
    }

    public void setPictureOrFile(ImJsonParser.ImPictureOrFile pictureOrFile) {
        this.pictureOrFile = pictureOrFile;
    }

    public TransferStatus getStatus() {
        return status;
    }

    public void setStatus(TransferStatus status) {
        this.status = status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * States a transfer passes through: initial, in progress, succeeded or failed.
     */
    public enum TransferStatus {

        OMDS_INIT,
        OMDS_HANDING,
        OMDS_SUCCESS,
        OMDS_FAILED;

    }
}
