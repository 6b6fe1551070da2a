package com.garsadex.pocket.IM.activity;

import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.file.pojo.FileUploadResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.filenet.upload.FileProcessInfo;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.filenet.upload2.QiniuUploader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片消息的图片上传：上传到云存储，记录每条消息的上传进度(0~100)，上传结束后交给回调。
 */
public class PictureUploader {

    private static final String TAG = "PictureUploader";

    private static final PictureUploader INSTANCE = new PictureUploader();

    /**
     * 正在上传图片的消息及其进度
     */
    private final Map<IMBaseChatMessage, Integer> progressMap = new ConcurrentHashMap<IMBaseChatMessage, Integer>();

    private final QiniuUploader uploader = new QiniuUploader();

    private PictureUploader() {
    }

    public static PictureUploader getInstance() {
        return INSTANCE;
    }

    public Map<IMBaseChatMessage, Integer> getProgressMap() {
        return progressMap;
    }

    /**
     * 上传消息的图片。token为服务器分配的上传凭证(hash与token)，没有token时上传器按hash向服务器申请。
     * 成功时回调无错误；失败时error为true，total为上传器给出的结果码。
     */
    public void bindPicMsgUpLoadWithCallback(final IMBaseChatMessage message, File picture, FileUploadResult token,
                                             final Callback callback) {
        UploadInfo info = new UploadInfo();
        info.key = token != null ? token.hash : null;
        info.path = picture.getAbsolutePath();
        info.size = picture.length();
        info.reportType = 1;
        progressMap.put(message, 0);
        uploader.uploadFile(info, token, new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> result) {
                if (result != null && !result.error && result.errorCode == 3) {
                    // 进度
                    if (result.data instanceof FileProcessInfo) {
                        float percent = ((FileProcessInfo) result.data).progress;
                        progressMap.put(message, (int) (percent <= 1f ? percent * 100 : percent));
                    }
                    return;
                }
                progressMap.remove(message);
                if (result == null) {
                    result = new CallbackInfo<T>();
                    result.error = true;
                }
                AppLogger.log(TAG, "upload picture " + (result.error ? "failed: " + result.total : "done"));
                if (callback != null) {
                    callback.deliver(result);
                }
            }
        });
    }
}
