/*
 * Process-wide upload entry point: one lazily created instance owns an UploadScheduler backed by a
 * QiniuUploader. It forwards uploads and cancels to the scheduler by key, and the scheduler's
 * tasks write progress entries back through this instance's putEntry.
 */
package com.garsadex.pocket.utils.filenet.upload2;

import com.garsadex.pocket.utils.filenet.FileTaskBase;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;

public class FileUploadManager extends FileTaskBase {

    //单例模式
    private static FileUploadManager instance;
    //调度器
    private UploadScheduler scheduler;

    /**
     * 单例模式获取实例
     */
    public static FileUploadManager getInstance() {
        if (instance == null) {
            instance = new FileUploadManager();
        }
        return instance;
    }

    //构造方法
    protected FileUploadManager() {
        // The scheduler and its uploader are created once, together with the instance.
        scheduler = new UploadScheduler(new QiniuUploader());
    }

    /**
     * 上传文件
     *
     * @param uploadInfo 需要上传的文件的信息。
     */
    public void upload(UploadInfo uploadInfo) {
        scheduler.dispatch(uploadInfo);
    }

    /**
     * 参数为UploadInfo中的key字段，即上传文件的标识。取消指定的上传任务。
     *
     * @return 始终返回false
     */
    public boolean cancelUpload(Object key) {
        return scheduler.cancel(key);
    }


}
