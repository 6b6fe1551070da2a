/*
 * Serializable holder of the parameters for uploading a sign-in image. It carries the upload info
 * both as an object and as JSON text, along with content, tid, action, an expenses flag, and
 * optional activity and contact references.
 */
package com.garsadex.pocket.workflow.entity.request;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 上传签到图片的请求参数
 * <p/>
 * 
 */
public class UploadSignImageReq implements Serializable {

    public long timeKey;

    public UploadInfo uploadInfo;

    public String uploadInfoJson;

    public String content;

    public String tid;

    public String action;

    public boolean expensesFlag = false;

    public BaseFragmentActivity activity = null;

    public List<Contact> contacts = null;

    @Override
    public String toString() {
        // Prints every field for logging; the labels isExpensesFlag, baseFragmentActivity and
        // contactList differ from the field names.
        return "UploadSignImageReq{" + "timeKey=" + timeKey + ", uploadInfo=" + uploadInfo + ", uploadInfoJson='" + uploadInfoJson + '\'' + ", content='"
                + content + '\'' + ", tid='" + tid + '\'' + ", action='" + action + '\'' + ", isExpensesFlag=" + expensesFlag + ", baseFragmentActivity=" + activity
                + ", contactList=" + contacts + '}';
    }
}
