/*
 * Uploads one file through the Qiniu SDK and turns its outcomes into Callback deliveries whose
 * errorCode is 1 for success, 2 for failure and 3 for progress. uploadFile first checks the file
 * hash. It then obtains a token through FileProtobuf.requestUploadInfo when none is supplied, and
 * starts a resumable put whose zone and scheme buildConfiguration picks from the token reply. A
 * successful put is not delivered directly: sendUploadStatus reports it to the server, and
 * UploadStatusCallback delivers the final result. The cancelFlags map is shared between
 * uploadFile, the SDK's cancellation signal and onUploadError, which is how a cancel reaches a
 * running put.
 */
package com.garsadex.pocket.utils.filenet.upload2;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.MoaClient;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.file.net.FileProtobuf;
import com.garsadex.pocket.file.pojo.FileUploadResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.crypto.BytesDigest;
import com.garsadex.pocket.utils.filenet.upload.FileProcessInfo;
import com.garsadex.pocket.utils.filenet.upload.TransferStatus;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 用七牛云上传文件
 */
public class QiniuUploader implements UploadCallback {
    /**
     * A file whose computed hash equals this value is failed up front, before any token request.
     */
    private final String EMPTY_FILE_HASH = "Fto5o-5ea0sNMlW_75VgGJCv2AcJ";
    /**
     * Sentinel written into a token to mean the token request failed, by TokenCallback on an error
     * delivery and by uploadFile on IOException; it differs from an empty token, which uploadFile
     * treats as success.
     */
    private final String NULL_MARKER = "NULL";
    /**
     * A key found here makes uploadFile return after obtaining a token; each completion path
     * removes the key.
     */
    private Map<String, Integer> retryCounts = new HashMap<String, Integer>();
    /**
     * Cancel flag per key: put to false when a put starts, removed on completion, and set to true
     * by onUploadError only while present; the SDK reads it through isCancelled2.
     */
    private final Map<String, Boolean> cancelFlags = new ConcurrentHashMap<String, Boolean>();

    @Override
    public void onUploadResult(UploadInfo uploadInfo, Callback callback) {
        // Passes no FileUploadResult, so uploads coming from the scheduler always go through the
        // token request.
        uploadFile(uploadInfo, null, callback);
    }

    /**
     * key must be a String since it is cast; it serves as the object key, the cancel-flag key and
     * the token-request key. Passing a fileUploadResult with a non-empty token skips the token
     * request.
     */
    public void uploadFile(final UploadInfo uploadInfo, FileUploadResult fileUploadResult, final Callback callback) {
        final String key = (String) uploadInfo.key;
        try {
            // Hash problems never stop the upload: an exception or a null hash is ignored, and a
            // hash different from key is only logged.
            String hash = MoaClient.getInstance().getJni().getFileHash(uploadInfo.path);
            if (hash != null) {
                if (EMPTY_FILE_HASH.equals(hash)) {
                    AppLogger.info("uploadFile_emptyFile", "filePath=" + uploadInfo.path);
                    // Fails with errorCode 2; total 4 ends up as the task's retryCount in
                    // UploadScheduler.
                    Callback.CallbackInfo<FileProcessInfo> callbackInfo = new Callback.CallbackInfo<FileProcessInfo>();
                    callbackInfo.error = true;
                    callbackInfo.errorCode = 2;
                    callbackInfo.total = 4;
                    callback.deliver(callbackInfo);
                    return;
                } else if (!hash.equals(key)) {
                    AppLogger.info("uploadFile_notsamefile", "filehash=" + hash
                            + ",key=" + key);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("exception",e);
        }

        String uploadToken = "";
        if (fileUploadResult != null) {
            uploadToken = fileUploadResult.token;
        }

        //如果fileUploadResult中的token为空，那么尝试用key请求token
        if (TextUtils.isEmpty(uploadToken)) {
            //callback用于接收token
            TokenCallback tokenCallback = new TokenCallback(key);
            try {
                ImJsonParser.ImPictureOrFile imPictureOrFile = null;
                // reportType 1 sends an empty ImPictureOrFile with the token request; other types
                // send null.
                if (uploadInfo.reportType == 1) {
                    imPictureOrFile = new ImJsonParser.ImPictureOrFile();
                }
                // tokenCallback.result is read right after this call returns, so this path depends
                // on the reply having been delivered to tokenCallback by then.
                FileProtobuf.requestUploadInfo(key, uploadInfo.size, imPictureOrFile, tokenCallback);

                // An empty token without an error counts as a finished upload: errorCode 1 with a
                // SUCCESS FileProcessInfo is delivered and no put runs. A NULL_MARKER token is not
                // empty, so request errors fall through to the failure check below.
                if (tokenCallback.result == null || TextUtils.isEmpty(tokenCallback.result.token)) {
                    Callback.CallbackInfo<FileProcessInfo> callbackInfo = new Callback.CallbackInfo<FileProcessInfo>();
                    callbackInfo.error = false;
                    callbackInfo.errorCode = 1;
                    FileProcessInfo result = new FileProcessInfo();
                    result.key = key;
                    result.status = TransferStatus.SUCCESS;

                    callbackInfo.data = result;
                    callback.deliver(callbackInfo);
                    AppLogger.info("QiniuUploadV702", "SUCCESS fileUploadResult:" + tokenCallback.result
                            + ", key:" + key);
                    return;
                }
            } catch (IOException e) {
                // Marking the token lets the check below treat an IOException like an error
                // delivery.
                if (tokenCallback.result != null) {//避免外套判断出现异常
                    tokenCallback.result.token = NULL_MARKER;
                }
                AppLogger.info("QiniuUploadV702", Log.getStackTraceString(e));
            }

            //尝试用key请求token完成后，没有可用的token
            if (tokenCallback.result == null
                    || NULL_MARKER.equals(tokenCallback.result.token)) {
                Callback.CallbackInfo<FileProcessInfo> callbackInfo = new Callback.CallbackInfo<FileProcessInfo>();
                callbackInfo.error = true;
                callbackInfo.errorCode = 2;
                callback.deliver(callbackInfo);
                AppLogger.info("QiniuUploadV702", "FAILED fileUploadResult:" + tokenCallback.result
                        + ", key:" + key);
                return;
            }

            uploadToken = tokenCallback.result.token;
            // The token reply also drives the zone and scheme chosen in buildConfiguration.
            fileUploadResult = tokenCallback.result;

            if (retryCounts != null && retryCounts.containsKey(key)) {
                return;
            }

        }

        // A missing flag or a leftover true flag is reset, so a cancel from an earlier run doesn't
        // stop this one. Because onUploadError only updates existing keys, a cancel that arrives
        // before this point is ignored.
        Boolean cancelled = cancelFlags.get(key);
        if (cancelled == null || cancelled) {
            cancelFlags.put(key, false);
        }

        //token拿到后，上传文件
        AppLogger.info("QiniuUploadV702", "uploading file = " + uploadInfo.toString());
        final FileUploadResult temp = fileUploadResult;
        uploadInfo.detectMimeType();
        final FileProcessInfo processInfo = new FileProcessInfo();
        processInfo.key = key;
        // One CallbackInfo and one FileProcessInfo are shared by progress and completion, so each
        // delivery overwrites the fields the previous one set.
        final Callback.CallbackInfo<FileProcessInfo> callbackInfo = new Callback.CallbackInfo<FileProcessInfo>();


        UploadOptions options = new UploadOptions(new HashMap<String, String>(), null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        callbackInfo.error = false;
                        // errorCode 3 is the scheduler's progress case; error must be false or the
                        // scheduler would take its failure branch.
                        callbackInfo.errorCode = 3;

                        processInfo.progress = (float) percent;

                        callbackInfo.data = processInfo;
                        callback.deliver(callbackInfo);
                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
        // Polled by the SDK; this is true only after onUploadError has flagged this key.
        return isCancelled2(key);
            }
         });
        try {
            String keyRecord = StoragePaths.uploadRecordDir;
            // FileRecorder keeps resume records under uploadRecordDir, named by the generator
            // below.
            Configuration config = buildConfiguration(new FileRecorder(keyRecord),
                    new KeyGenerator() {
                        @Override
                        public String gen(String key, java.io.File f) {
                            // Example: key k with path /a/b.jpg gives k_._ followed by the MD5 of
                            // gpj.b/a/, so the same key from another path gets its own record.
                            String str = new StringBuffer(f.getAbsolutePath()).reverse().toString();
                            return key + "_._" + BytesDigest.md5(str);
                        }
                    }, temp);
            UploadManager uploadManager = new UploadManager(config);
            uploadManager.put(uploadInfo.path, key, uploadToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject jsonData) {
                    //完成上传的回调
                    cancelFlags.remove(String.valueOf(processInfo.key));
                    if (info == null) {
                        AppLogger.info("QiniuUploadV702", String.format(Locale.ENGLISH,
                                "{key:%s,ResponseInfo:%s, JSONObject:%s,}", key, null,
                                jsonData != null ? jsonData.toString() : null));
                        callbackInfo.error = true;
                        callbackInfo.errorCode = 2;
                        if (retryCounts != null && retryCounts.containsKey(processInfo.key)) {//上传结束后，去除标记
                            retryCounts.remove(processInfo.key);
                        }
                        callback.deliver(callbackInfo);
                        return;
                    }

                    if (info.isOK()) {
                        //上传成功
                        AppLogger.info("QiniuUploadV702", "upload picture success:" + jsonData);

                        callbackInfo.error = false;
                        callbackInfo.errorCode = 1;

                        callbackInfo.data = processInfo;
                        //上传结束后，去除标记
                        if (retryCounts != null && retryCounts.containsKey(processInfo.key)) {
                            retryCounts.remove(processInfo.key);
                        }

                        processInfo.status = TransferStatus.SUCCESS;
                        // Success is not delivered here; sendUploadStatus reports to the server
                        // and delivers afterwards.
                        sendUploadStatus(uploadInfo, callbackInfo, callback);
                    } else {
                        //其他错误
                        AppLogger.info("QiniuUploadV702", String
                                .format(Locale.ENGLISH, "{key:%s,ResponseInfo:%s, JSONObject:%s,}", key,
                                        info.toString(),
                                        jsonData != null ? jsonData.toString() : null));
                        // The HTTP status code goes into total, which the scheduler stores as the
                        // task's retryCount.
                        callbackInfo.total = info.statusCode;
                        callbackInfo.error = true;
                        callbackInfo.errorCode = 2;

                        //上传结束后，去除标记
                        if (retryCounts != null && retryCounts.containsKey(processInfo.key)) {
                            retryCounts.remove(processInfo.key);
                        }
                        callback.deliver(callbackInfo);
                    }
                }
            }, options);
        } catch (Exception e) {
            AppLogger.info("QiniuUploadV702", Log.getStackTraceString(e));
            // Covers failures while building the recorder or configuration, including the
            // reflective AutoZone construction, and any exception thrown by put itself.
            callbackInfo.error = true;
            callbackInfo.errorCode = 2;
            callback.deliver(callbackInfo);
        }
    }

    /**
     * Starts from a default configuration with the recorder. A null reply keeps that default, as
     * do sysType other than 1 with ssl other than 1, and sysType 1 with an empty host.
     */
    private Configuration buildConfiguration(Recorder recorder, KeyGenerator generator, FileUploadResult fileUploadResult1) throws Exception {
        AppLogger.info("QiniuUploadV702", "upload fileUploadResult:" + fileUploadResult1);
        Configuration config = new Configuration.Builder().recorder(recorder, generator).build();
        if (fileUploadResult1 != null) {
            final FileUploadResult temp = fileUploadResult1;
            boolean https = false;
            if (temp.sysType == 1) {//使用内部的上传地址
                if(!TextUtils.isEmpty(temp.uploadHost)){
                    https = temp.ssl == 1;
                    // qiniu-android-sdk 7.3: one host:port, its scheme from config.useHttps.
                    Zone zone1 = new FixedZone(new String[]{temp.uploadHost + ":" + temp.uploadPort});
                    config = new Configuration.Builder().recorder(recorder, generator).build();
                    config.zone = zone1;
                    config.useHttps = https;
                }
            } else if (temp.ssl == 1) {//使用https请求
                if(!TextUtils.isEmpty(temp.uploadHost)){
                    String urlHttps = "https://uc.qbox.me";//默认的https请求地址
                    // The port is appended unless it is 80 or not positive: 443 gives the default
                    // address plus :443, while 80 or 0 leave it bare.
                    if (temp.uploadPort != 80 && temp.uploadPort > 0) {//用私有的https端口
                        urlHttps = "https://uc.qbox.me" + ":" + temp.uploadPort;
                    }
                    // qiniu-android-sdk 7.3 takes the query address only through this constructor.
                    java.lang.reflect.Constructor<AutoZone> autoZone = AutoZone.class.getDeclaredConstructor(String.class);
                    // Lets the non-public constructor be called; any reflection failure is thrown
                    // on to uploadFile's catch.
                    autoZone.setAccessible(true);
                    config.zone = autoZone.newInstance(urlHttps);
                    config.useHttps = true;
                }else {
                    config.zone = AutoZone.autoZone;
                    config.useHttps = true;
                }
            }
        }

        return config;
    }

    //给服务器发送上传成功的回调
    private void sendUploadStatus(UploadInfo info, final Callback.CallbackInfo<FileProcessInfo> callbackInfo,
            final Callback callback) {
        // A file gone after upload turns the success into a failure; errorCode stays 1, but the
        // scheduler checks error first.
        File file = new File(info.path);
        if (!file.exists()) {
            //上传文件不存在！
            AppLogger.info("error", "file not exist, file = " + info.path);
            callbackInfo.error = true;
            callback.deliver(callbackInfo);
            return;
        }

        ImJsonParser.ImPictureOrFile imageImMessage = new ImJsonParser.ImPictureOrFile();
        // Only a String key is set on the report; other key types leave the file key unset.
        if (info.key != null && info.key instanceof String) {
            imageImMessage.setFileKey((String) info.key);
        }
        imageImMessage.setHeight(info.height);
        imageImMessage.setWidth(info.width);
        imageImMessage.setSize(info.size);
        // A zero height, width or size is only logged; the report is still sent.
        if(info.height ==0 || info.width == 0 || info.size ==0){
            AppLogger.info("QiniuUploadV702", "error data: height = "+info.height +"; width = "+info.width);
            Log.e("fileerror", "error: file info error; width = "+info.width + "; height = " + info.height
                    + "; size = " + info.size);
        }

        // The status callback gets the CallbackInfo that holds the SUCCESS FileProcessInfo, so
        // that is what the scheduler receives after a good report.
        UploadStatusCallback statusCallback = new UploadStatusCallback();
        statusCallback.info = callbackInfo;
        statusCallback.callback = callback;
        statusCallback.key = info.key;
        statusCallback.height = info.height;
        statusCallback.width = info.width;
        statusCallback.size = info.size;
        FileProtobuf.reportUploadCallbackAsync(imageImMessage, info.path, info.getMimeType(), statusCallback);
    }

    @Override
    public void onUploadError(String key) {
        // Only keys registered by uploadFile and not yet completed are flagged, so cancels for
        // unknown or finished keys do nothing.
        if (cancelFlags.get(key)!=null) {
            cancelFlags.put(key, true);
        }
    }

    /**
     * Collects the token reply into result, which starts non-null so that an error delivery can
     * write NULL_MARKER into it.
     */
    class TokenCallback implements Callback {

        protected FileUploadResult result;
        private String key;

        public TokenCallback(String key) {
            result = new FileUploadResult();
            this.key = key;
        }

        @Override
        public <T> void deliver(CallbackInfo<T> info) {
            // Any error becomes NULL_MARKER, which uploadFile turns into an errorCode 2 failure.
            if (info.error) {
                result.token = NULL_MARKER;
                AppLogger.info("QiniuUploadV702", String.format(Locale.getDefault(),
                        "get token error; key = %s; errorCode = %d", key, info.errorCode));
                // A blacklisted file also shows a long toast, posted through the main handler;
                // without a handler only the log is written.
                if (ErrorCodes.FILE_IN_BLACK_LIST == info.errorCode
                        && MoaApplication.mainHandler != null) {
                    MoaApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MoaApplication.getInstance2(),
                                    MoaApplication.getInstance2().getString(R.string.error_file_black_list),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else if (info.data != null) {
                // A successful reply replaces result entirely; a success with null data keeps the
                // initial object and its token.
                result = (FileUploadResult) info.data;
            }
            AppLogger.info("QiniuUploadV702", "info.bError:" + info.error + ", fileUploadResult:" + result);
        }
    }

    /**
     * Carries what is needed to finish the delivery after the asynchronous report; key and the
     * size fields are used only in the failure log.
     */
    private static class UploadStatusCallback extends RequestSingleCallbackImpl {

        public Callback callback;
        public Callback.CallbackInfo<FileProcessInfo> info;
        public Object key;
        public int height;
        public int width;
        public long size;

        /** Every report outcome arrives here; a failure marks the shared info before delivery. */
        @Override
        public void onResult(Callback.CallbackInfo<?> info) {
            if (info.error) {
                this.info.error = true;
                this.info.errorCode = 2;
                // The report's own errorCode is kept in total, which becomes the task's
                // retryCount.
                this.info.total = info.errorCode;
                AppLogger.info("QiniuUploadV702", String.format(Locale.getDefault(),
                        "sendUploadStatusToServer failed: key = %s ;height = %d ; width = %d; size = %d",
                        key, height, width, size));
            }
            callback.deliver(this.info);
        }
    }


    /**
     * Unknown keys count as not cancelled.
     */
    private boolean isCancelled2(String key) {
        Boolean cancel = cancelFlags.get(key);
        return cancel == null ? false : cancel;
    }
}
