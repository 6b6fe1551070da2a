package com.garsadex.pocket.common.service;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Steps the module services share before saving a record and sending it.
 */
public class ServiceHelper {

    /** Stamps a new record with its creation and change time and the current user. */
    public static void prepareCreate(BaseModel model) {
        long now = System.currentTimeMillis();
        String user = String.valueOf(ApplicationUtils.getServerId());
        model.createdTime = now;
        model.createdBy = user;
        model.updatedTime = now;
        model.updatedBy = user;
    }

    /** Stamps a changed record with the change time and the current user. */
    public static void prepareModify(BaseModel model) {
        model.updatedTime = System.currentTimeMillis();
        model.updatedBy = String.valueOf(ApplicationUtils.getServerId());
    }

    /**
     * The files of the file attachments (type 10000) that are on this device, to upload after the
     * record is sent.
     */
    public static Set<UploadInfo> collectUploadFiles(List<Attachment> attachments) {
        Set<UploadInfo> files = new LinkedHashSet<UploadInfo>();
        if (attachments == null) {
            return files;
        }
        AttachmentService service = new AttachmentService();
        for (Attachment attachment : attachments) {
            if (attachment != null && attachment.attachType == Attachment.ATTACH_TYPE_FILE) {
                UploadInfo info = service.toUploadInfo(attachment.attachValue);
                if (info != null) {
                    files.add(info);
                }
            }
        }
        return files;
    }
}
