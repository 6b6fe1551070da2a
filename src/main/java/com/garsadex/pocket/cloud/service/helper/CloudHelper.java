/*
 * Extends FileNetHelper with a shared list of upload records; CopyOnWriteArrayList lets the upload
 * and UI threads iterate it while entries are added, without extra locking.
 */
package com.garsadex.pocket.cloud.service.helper;

import com.garsadex.pocket.utils.filenet.service.helper.FileNetHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 上传服务中云盘的帮助类：记录云盘发起的上传(上传者和文件hash)
 */
public class CloudHelper extends FileNetHelper {

    public static class UploadRecord {
        public long userId;
        public String hashcode;
    }

    /**
     * 云盘发起的上传；上传线程和界面线程都会访问
     */
    public final List<UploadRecord> records = new CopyOnWriteArrayList<UploadRecord>();
}
