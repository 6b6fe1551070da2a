/*
 * Wraps attachment operations for a module and sub id behind asynchronous callbacks. The static
 * methods create, list, modify and delete attachments through AttachmentApi or FileNetService,
 * checking their input up front where they can. Each delivered CallbackInfo becomes onSuccess or
 * onError on the caller's ResultCallback, converted to CloudLineVo where the caller asks for
 * those. Calls are bracketed by logStart and logEnd, with logError on failures. The instance
 * method toUploadInfo builds an UploadInfo from a stored attachment value and the file found on
 * disk.
 */
package com.garsadex.pocket.common.service;

import android.text.TextUtils;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.net.AttachmentApi;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.file.relation.FileHashRelevanceService;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.service.ObjectKey;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentService extends BaseService {
    /**
     * module and subId name the owner of the attachments; the list may be null or empty.
     */
    public static class CreateParam {
        public int module;
        public long subId;
        public List<Attachment> attachments;

        public CreateParam(int module, long subId, List<Attachment> attachments) {
            this.module = module;
            this.subId = subId;
            this.attachments = attachments;
        }

        @Override
        public String toString() {
            return "CreateParam{" +
                    "module=" + module +
                    ", subId=" + subId +
                    ", attachments=" + attachments +
                    '}';
        }
    }
    /**
     * Uploads through the file net service on a background thread; the callback receives the whole
     * uploaded list converted to CloudLineVos with a null item.
     */
    public static void createAttachment(final CreateParam param, final ResultCallback<CloudLineVo> callback) {
        logStart("AttachmentService", "createAttachment", "param=" + param);
        runAsync(new Runnable() {
            @Override
            public void run() {
                // The double-brace ArrayList copies param.attachments, so a null or empty list
                // uploads an empty list and later changes to param's list do not reach this call.
                FileNetService.getInstance().uploadAsync(ObjectKey.ObjectType.ATTACHMENT, AttachmentConverter.toUploadList(new ArrayList<Attachment>() {{
                    if (CollectionUtils.isNotEmpty(param.attachments)) {
                        for (Attachment attachment : param.attachments) {
                            add(attachment);
                        }
                    }
                }}), param, new ResultCallback<Attachment>() {
                    @Override
                    public void onSuccess(Attachment item, List<Attachment> lst) {
                        // The CloudLineVos are built from the list FileNetService delivers, not
                        // from param.attachments.
                        List<CloudLineVo> vos = CloudLineVo.CloudLineVoFactory.fromAttachments(lst);
                        callback.onSuccess(null, vos);
                        logEnd("AttachmentService", "createAttachment", "onCallbackResult.onSuccess");
                    }

                    @Override
                    public void onError(int errorCode) {
                        callback.onError(errorCode);
                        logEnd("AttachmentService", "createAttachment", "onCallbackResult.onFail");
                    }
                });
            }
        }, callback);
    }

    /**
     * Sends the attachments straight through AttachmentApi.uploadAttachments, without runAsync,
     * and passes the delivered Attachments to the callback unconverted; failures go to
     * CallbackUtils.errorCallback with the delivered code.
     */
    public static void createAttachmentByFileNetService(final CreateParam param, final ResultCallback<Attachment> callback) {
        logStart("AttachmentService", "createAttachmentByFileNetService", "param=" + param);
        AttachmentApi.uploadAttachments(param.module, param.subId, new ArrayList<Attachment>() {{
            if (CollectionUtils.isNotEmpty(param.attachments)) {
                for (Attachment attachment : param.attachments) {
                    add(attachment);
                }
            }
        }}, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    logError("AttachmentService", "createAttachmentByFileNetService", "AttachmentProtobufNet.uploadAttachment", info.errorCode);
                    CallbackUtils.errorCallback(callback, info.errorCode);
                } else {
                    // Unchecked cast: dataList is taken to hold Attachments.
                    List<Attachment> result = (List<Attachment>) info.dataList;
                    logEnd("AttachmentService", "createAttachmentByFileNetService", result);
                    CallbackUtils.successCallback(callback, result);
                }
            }
        });
        // Logged as soon as the upload is issued, which may be before deliver runs.
        logEnd("AttachmentService", "createAttachmentByFileNetService", callback);
    }

    /**
     * Returns a holder that the callback fills: on error it gets the code and error set to true,
     * otherwise dataList gets the attachments converted to CloudLineVos. Callers see data only
     * once deliver has run.
     */
    public static OnReturnResultWithCode<CloudLineVo> getLine(final int module, long subId, long startServerId, final int count) {
        logStart("AttachmentService", "getLine", "module=" + module + ", subId=" + subId + ", startServerId=" + startServerId + ", count=" + count);
        final OnReturnResultWithCode<CloudLineVo> result = new OnReturnResultWithCode<CloudLineVo>();
        AttachmentApi.getAttachmentList(module, subId, startServerId, count, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    CallbackUtils.setError(result, info.errorCode);
                    result.error = true;
                } else {
                    List<Attachment> attachments = (List<Attachment>) info.dataList;
                    result.dataList = CloudLineVo.CloudLineVoFactory.fromAttachments(attachments);
                }
            }
        });
        logEnd("AttachmentService", "getLine", result);
        return result;
    }

    public static void modifyAttachment(final Attachment attachment, final ResultCallback<CloudLineVo> callback) {
        logStart("AttachmentService", "modifyAttachment", "attachment=" + attachment);
        // A null attachment or an attachId of 0 or below fails through invalidCallback on the
        // calling thread and never reaches the network.
        if (attachment == null || attachment.attachId <= 0) {
            CallbackUtils.invalidCallback(callback);
            return;
        }

        new BackgroundTask() {
            @Override
            public void run() {
                AttachmentApi.modifyAttachment(attachment, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (info.error) {
                            logError("AttachmentService", "modifyAttachment", "AttachmentProtobufNet.modifyAttachment", info.errorCode);
                            CallbackUtils.errorCallback(callback, info.errorCode);
                        } else {
                            // On success the vo is built from the attachment passed in, so the
                            // caller gets back its own edited values rather than anything the
                            // server returned.
                            CloudLineVo vo = CloudLineVo.CloudLineVoFactory.fromAttachment(attachment);
                            logEnd("AttachmentService", "modifyAttachment", vo);
                            CallbackUtils.successCallback(callback, vo);
                        }
                    }
                });
            }
        }.execute();
    }

    /**
     * Deletes a single attachment by its server id, wrapping it in a one-item list for
     * AttachmentApi.deleteAttachments; on success the callback receives that same serverId.
     */
    public static void deleteAttachment(final int module, final long subId, final long serverId, final ResultCallback<Long> callback) {
        logStart("AttachmentService", "deleteAttachment", "serverId=" + serverId);
        // A serverId of 0 or below fails via invalidCallback before any background work starts.
        if (serverId <= 0) {
            CallbackUtils.invalidCallback(callback);
            return;
        }

        new BackgroundTask() {
            @Override
            public void run() {
                List<Long> deletingServerIds = new ArrayList<Long>();
                deletingServerIds.add(serverId);
                AttachmentApi.deleteAttachments(module, subId, deletingServerIds, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (info.error) {
                            logError("AttachmentService", "deleteAttachment", "AttachmentProtobufNet.deleteAttachment", info.errorCode);
                            CallbackUtils.errorCallback(callback, info.errorCode);
                        } else {
                            logEnd("AttachmentService", "deleteAttachment", serverId);
                            CallbackUtils.successCallback(callback, serverId);
                        }
                    }
                });
            }
        }.execute();
    }

    /**
     * The upload of a file or picture attachment from its value (the JSON of
     * ImJsonParser.ImPictureOrFile: fileKey, size, width, height), with the local file the hash
     * was saved under, else the picture the photo picker left in its cache under the hash; null
     * when the value cannot be read or the file is not on this device.
     */
    public UploadInfo toUploadInfo(byte[] attachValue) {
        if (attachValue == null) {
            return null;
        }
        ImJsonParser.ImPictureOrFile picture = ImJsonParser.ImPictureOrFile.parse(new String(attachValue));
        if (picture == null || TextUtils.isEmpty(picture.fileKey)) {
            return null;
        }
        // The path saved for this hash is tried first; when none is stored, the fallback is
        // fileKey plus .jpg in the bitmap cache directory.
        String path = new FileHashRelevanceService().getFilePath(picture.fileKey);
        if (TextUtils.isEmpty(path)) {
            path = new File(BitmapUtils.cacheDir(), picture.fileKey + ".jpg").getPath();
        }
        // Either path counts only if the file exists now.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        UploadInfo info = new UploadInfo();
        info.key = picture.fileKey;
        info.path = path;
        // A stored size of 0 or below falls back to the file's length on disk, e.g. size 0 with a
        // 2048-byte file gives 2048.
        info.size = picture.size > 0 ? picture.size : new File(path).length();
        info.width = picture.width;
        info.height = picture.height;
        // Report type is 1 when either dimension is positive, as for a picture with width 800 and
        // height 0; a plain file with both at 0 gets 0.
        info.reportType = picture.width > 0 || picture.height > 0 ? 1 : 0;
        // Called last, once key, path, size and dimensions are set.
        info.detectMimeType();
        return info;
    }

}
