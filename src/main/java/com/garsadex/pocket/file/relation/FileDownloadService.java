/*
 * Resolves a file hash to a local file path and delivers it, or an error, through a
 * CallbackWithType. It first looks for a stored hash-to-path record in FileHashRelevanceService.
 * Failing that, it asks the server for a download URL through FileProtobuf and downloads the file
 * with FileTransfer. After a successful download it records the mapping so later calls find the
 * file locally. loadFile does this directly and saves into the general download directory.
 * loadFileAsync wraps the work in a BackgroundTask, also checks ImageWorker's per-hash location,
 * and uses different error codes.
 */
package com.garsadex.pocket.file.relation;

import android.text.TextUtils;
import android.util.Log;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.common.pojo.RichAttachment.RichAttachmentType;
import com.garsadex.pocket.file.net.FileProtobuf;
import com.garsadex.pocket.file.pojo.FileHashRelevance;
import com.garsadex.pocket.loader.FileTransfer;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.StorageUtils;
import com.garsadex.pocket.utils.BackgroundTask;

import java.io.File;

public class FileDownloadService {

    private static final String TAG = FileDownloadService.class.getSimpleName();

    /**
     * Shared by both load methods for the download step; the caller's callback is passed through
     * to it.
     */
    private FileTransfer loader;

    // 保存文件对应关系
    private FileHashRelevanceService relevanceService;

    public FileDownloadService() {
        loader = new FileTransfer();
        relevanceService = new FileHashRelevanceService();
    }

    /**
     * 读取附件，本地已有时直接返回本地路径
     * @param hashCode 附件的hashCode
     */
    public void loadFile(final String hashCode, final CallbackWithType callback) {
        // A stored record is reused only if its file still exists on disk. A stale record is not
        // removed; the code simply falls through to a fresh download.
        FileHashRelevance rel = relevanceService.getByHash(hashCode);
        if (rel != null) {
            File f = new File(rel.getFilePath());
            if (f.exists()) {
                CallbackInfo<String> callBackInfo = new CallbackInfo<String>();
                callBackInfo.error = false;
                callBackInfo.data = f.getAbsolutePath();
                callback.onResult(callBackInfo);
                return;
            }
        }

        // The server's answer arrives in deliver, which either forwards an error unchanged or goes
        // on to download the file.
        FileProtobuf.requestDownloadUrl(hashCode, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                if (callbackInfo.error) {
                    callback.onResult(callbackInfo);
                } else {
                    // String.valueOf turns null data into the text "null" rather than throwing.
                    String downloadUrl = String.valueOf(callbackInfo.data);
                    // Without mounted external storage nothing is downloaded, and the caller gets
                    // errorCode -1000.
                    if (StorageUtils.isExternalStorageMounted()) {
                        File f = loader.downloadFile(hashCode, downloadUrl, FileUtils2.getDownloadDir().getAbsolutePath(), callback);
                        if (f != null && f.exists()) {
                            // A failed mapping save is only logged. The caller still receives the
                            // downloaded path, but later lookups by hash may not find this file.
                            int rs = relevanceService.saveFile(hashCode, f.getAbsolutePath(),
                                    RichAttachmentType.FILE);
                            if (rs <= 0) {
                                Log.i(TAG, "save file hashcode map fail!");
                            }
                            // The success result is a new CallbackInfo that carries only the
                            // absolute path.
                            CallbackInfo<String> callBackInfo = new CallbackInfo<String>();
                            callBackInfo.data = f.getAbsolutePath();
                            callback.onResult(callBackInfo);
                        } else {
                            // On failure the server's callbackInfo object is reused, so its data
                            // still holds the download URL while error and errorCode -1000 are set
                            // on it.
                            callbackInfo.error = true;
                            callbackInfo.errorCode = -1000;
                            callback.onResult(callbackInfo);
                        }
                    } else {
                        callbackInfo.error = true;
                        callbackInfo.errorCode = -1000;
                        callback.onResult(callbackInfo);
                    }

                }
            }

        });

    }

    /**
     * 从网络上读取附件
     * @param hashCode 附件的hashCode
     */
    public void loadFileAsync(final String hashCode, final CallbackWithType callback) {
        // With no callback there is nowhere to report a result, so the request is dropped
        // silently.
        if (callback == null) {
            return;
        }

        // A null or empty hash skips all work and reports errorCode 7 straight away, on the
        // caller's thread, not inside the background task.
        if (!TextUtils.isEmpty(hashCode)) {
            new BackgroundTask() {
                @Override
                public void run() {
                    FileHashRelevance rel = relevanceService.getByHash(hashCode);
                    // Unlike loadFile, the ImageWorker location is checked only when no record
                    // exists. A record whose file is gone goes straight to the server.
                    if (rel != null) {
                        File f = new File(rel.getFilePath());
                        if (f.exists()) {
                            CallbackInfo<String> callBackInfo = new CallbackInfo<String>();
                            callBackInfo.error = false;
                            callBackInfo.data = f.getAbsolutePath();
                            callback.onResult(callBackInfo);
                            return;
                        }
                    } else {
                        // A file already present at ImageWorker's location for the hash is
                        // adopted. Its mapping is saved with the result ignored, and its path is
                        // returned without any network request.
                        File f = ImageWorker.getFileByHash(hashCode);
                        if (f != null && f.exists()) {
                            relevanceService.saveFile(hashCode,
                                    f.getAbsolutePath(),
                                    RichAttachmentType.FILE);;
                            CallbackInfo<String> callBackInfo = new CallbackInfo<String>();
                            callBackInfo.error = false;
                            callBackInfo.data = f.getAbsolutePath();
                            callback.onResult(callBackInfo);
                            return;
                        }
                    }


                    FileProtobuf.requestDownloadUrl(hashCode, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> callbackInfo) {
                            if (callbackInfo.error) {
                                callback.onResult(callbackInfo);
                            } else {
                                String downloadUrl = String.valueOf(callbackInfo.data);
                                if (StorageUtils.isExternalStorageMounted()) {
                                    // The target path comes from ImageWorker for this hash instead
                                    // of the download directory that loadFile uses.
                                    File f = loader.downloadFile(hashCode, downloadUrl, ImageWorker
                                            .getFileByHash(hashCode).getAbsolutePath(), callback);
                                    if (f != null && f.exists()) {
                                        int rs = relevanceService.saveFile(hashCode,
                                                f.getAbsolutePath(),
                                                RichAttachmentType.FILE);
                                        if (rs <= 0) {
                                            Log.i(TAG, "save file hashcode map fail!");
                                        }
                                        CallbackInfo<String> callBackInfo = new CallbackInfo<String>();
                                        callBackInfo.data = f.getAbsolutePath();
                                        callback.onResult(callBackInfo);
                                    } else {
                                        callbackInfo.error = true;
                                        // Failure handling matches loadFile's, except that the
                                        // errorCode is 14 instead of -1000.
                                        callbackInfo.errorCode = 14;
                                        callback.onResult(callbackInfo);
                                    }
                                } else {
                                    callbackInfo.error = true;
                                    callbackInfo.errorCode = 14;
                                    callback.onResult(callbackInfo);
                                }
                            }
                        }

                    });

                }

            }.execute();

        } else {
            CallbackInfo<String> callbackInfo = new CallbackInfo<String>();
            callbackInfo.error = true;
            callbackInfo.errorCode = 7;
            callback.onResult(callbackInfo);
        }

    }

}
