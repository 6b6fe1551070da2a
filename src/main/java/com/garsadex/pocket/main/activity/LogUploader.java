/*
 * Zips the log directory into a sibling ".zip" file, hashes it natively and hands it to
 * FileNetService as a single upload item, along with an UploadInfo carrying the contact, timestamp
 * and hash. Nothing is uploaded when the log directory path is empty or zipping fails; both cases
 * are only logged.
 */
package com.garsadex.pocket.main.activity;

import android.text.TextUtils;

import com.garsadex.moa.MOA_JNI;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.ZipUtil;
import com.garsadex.pocket.utils.filenet.entity.UploadFileItem;
import com.garsadex.pocket.utils.filenet.service.FileNetService;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class LogUploader {
    String logTag = "UploadFileToQiNiu";

    public void uploadLog(Contact contact, long timestamp) {
        ZipUtil zip = new ZipUtil();
        String logDir = StoragePaths.logDir;
        if (TextUtils.isEmpty(logDir)) {
            AppLogger.info(logTag, "get log file failed ; logDir = " + logDir);
            return;
        }
        // The archive sits next to the directory, e.g. ".../log" becomes ".../log.zip".
        String zipDir = logDir + ".zip";
        boolean isSuccess = zip.zip(logDir, zipDir);
        if (isSuccess) {
            AppLogger.info(logTag, "zip log dir success");
            MOA_JNI moa_jni = new MOA_JNI();
            // The same hash is used both as UploadInfo.fileHash and as the item key.
            String hash = moa_jni.getFileHash(zipDir);
            UploadInfo uploadInfo = new UploadInfo();
            uploadInfo.fileHash = hash;
            uploadInfo.contact = contact;
            uploadInfo.timestamp = timestamp;
            Set<UploadFileItem> infos = new LinkedHashSet<UploadFileItem>();
            UploadFileItem info = new UploadFileItem();
            info.key = hash;
            info.path = zipDir;
            info.reportType = 1;
            // The size is read from the archive just written.
            info.size = new File(zipDir).length();
            infos.add(info);
            FileNetService.getInstance().uploadFiles(infos, uploadInfo);
        } else {
            AppLogger.info(logTag, "zip log dir failed");
        }
    }

    /**
     * Passed alongside the file set so the upload service can tie the archive to a contact and
     * time.
     */
    public class UploadInfo {
        public Contact contact;
        public long timestamp;
        public String fileHash;
    }
}
