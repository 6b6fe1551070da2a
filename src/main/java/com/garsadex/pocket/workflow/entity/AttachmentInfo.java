package com.garsadex.pocket.workflow.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 附件信息
 */
public class AttachmentInfo {
    /**
     * fileSize is kept as the server's string; it is never parsed here.
     */
    @SerializedName("name")
    public String fileName;

    @SerializedName("size")
    public String fileSize;

    @SerializedName("hash")
    public String fileHash;

    /** Upload time in milliseconds, as the server's string. */
    @SerializedName("createTime")
    public String createTime;
}
