package com.garsadex.pocket.utils.filenet.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.utils.filenet.service.helper.FileNetHelper;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.filenet.upload2.FileUploadManager;

import java.util.List;

/**
 * The shared upload service of batch uploads: files and their callbacks paired by index,
 * cancelling by file hash, and the module helper in use.
 */
public class UploadFileService2 extends UploadFileService {

    private static UploadFileService2 instance;

    private FileNetHelper helper;

    protected UploadFileService2() {
    }

    public static synchronized UploadFileService2 getInstance() {
        if (instance == null) {
            instance = new UploadFileService2();
        }
        return instance;
    }

    public void registerHelper(FileNetHelper helper) {
        this.helper = helper;
    }

    public FileNetHelper getHelper() {
        return helper;
    }

    /** Starts the uploads; infos.get(i) reports to callbacks.get(i). */
    public void upload(List<UploadInfo> infos, List<Callback> callbacks) {
        if (infos == null) {
            return;
        }
        for (int i = 0; i < infos.size(); i++) {
            upload(infos.get(i), callbacks != null && i < callbacks.size() ? callbacks.get(i) : null);
        }
    }

    /**
     * Cancels the uploads of the hashes; with failAll the cancel reaches the uploader for every
     * hash, else only for those with callbacks here.
     */
    public void cancel(List<String> hashes, boolean failAll) {
        if (hashes == null) {
            return;
        }
        List<Object> known = keys();
        for (String hash : hashes) {
            if (failAll || known.contains(hash)) {
                FileUploadManager.getInstance().cancelUpload(hash);
            }
        }
    }
}
