/*
 * Runs one upload per dispatch and turns the uploader's CallbackInfo deliveries into
 * FileProcessInfo entries kept by FileUploadManager. dispatch builds an UploadTask and a Callback
 * for the key, then starts uploader.onUploadResult on an AsyncJob or on a new thread. uploadMode 1
 * uses submit, 2 uses submitQueued and 3 uses a new thread; other modes start nothing.
 * pendingTasks records each started key, and cancel forwards to the uploader only for keys still
 * recorded.
 */
package com.garsadex.pocket.utils.filenet.upload2;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.job.AsyncJob;
import com.garsadex.pocket.utils.filenet.upload.FileProcessInfo;
import com.garsadex.pocket.utils.filenet.upload.TransferStatus;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;

import java.util.HashMap;
import java.util.Map;

public class UploadScheduler {

    //任务调度器持有上传组件
    private UploadCallback uploader;
    /**
     * Maps an upload key to the id from submit or submitQueued, or to 0 for a thread-run task;
     * entries are removed on success or on a non-error errorCode 2.
     */
    private Map<Object, Long> pendingTasks = new HashMap<Object, Long>();

    public UploadScheduler(UploadCallback uploader) {
        this.uploader = uploader;
    }

    /**
     * 此方法是和外部的交互方法
     */
    public void dispatch(final UploadInfo uploadInfo) {
        final UploadTask task = new UploadTask(uploadInfo.key);
        final Callback callback = new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // error is checked before errorCode, so a delivery with error true fails the task
                // whatever its errorCode; this branch leaves pendingTasks unchanged.
                if (info.error) { //失败
                    if (task != null) {
                        // total carries a detail code, such as an HTTP status or the server
                        // report's errorCode, into retryCount through setFailed.
                        task.resultCode = info.total;
                        task.setFailed();
                    }
                } else {
                    // Codes follow the uploader: 1 success, 3 progress, 2 failure; any other code
                    // is ignored.
                    switch (info.errorCode) {
                        case 1://success
                            // A success without FileProcessInfo data is ignored and leaves the key
                            // pending.
                            if (task != null && info.data != null && info.data instanceof FileProcessInfo) {
                                removePendingTask(uploadInfo);
                                task.setSuccess((FileProcessInfo) info.data);
                            }
                            break;
                        case 3://progress
                            if (task != null && info.data != null && info.data instanceof FileProcessInfo) {
                                task.setProgress((FileProcessInfo) info.data);
                            }
                            break;
                        case 2:
                            if (task != null) {
                                removePendingTask(uploadInfo);
                                task.resultCode = info.total;
                                task.setFailed();
                            }
                            break;
                    }
                }

            }

            private void removePendingTask(UploadInfo uploadInfo) {
                if (pendingTasks != null && pendingTasks.containsKey(uploadInfo.key)) {
                    pendingTasks.remove(uploadInfo.key);
                }
            }
        };
        AsyncJob job = new AsyncJob() {
            @Override
            public void run() {
                if (uploader != null) {
                    uploader.onUploadResult(uploadInfo, callback);
                }
            }
        };

        final int mode = uploadInfo.uploadMode;
        if (1 == mode) {
            long id = job.submit(callback);
            // Dispatching the same key again overwrites the earlier id.
            pendingTasks.put(uploadInfo.key, id);
        } else if (2 == mode) {
            long id = job.submitQueued(callback);
            pendingTasks.put(uploadInfo.key, id);
        } else if (3 == mode) {//调度任务到新开的线程上去执行
            pendingTasks.put(uploadInfo.key, 0L);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (uploader != null) {
                        // The entry is added before the thread starts, so a cancel during a mode-3
                        // run finds it.
                        uploader.onUploadResult(uploadInfo, callback);
                    }
                }
            }).start();
        }
    }

    /**
     * key must be a String because it is cast; nothing is removed here, and the entry leaves
     * pendingTasks only when a result arrives.
     */
    public boolean cancel(Object key) {
        if (pendingTasks != null) {
            if (pendingTasks.get(key) != null && uploader != null) {
                uploader.onUploadError((String) key);
            }
        } else {
            uploader.onUploadError((String) key);
        }
        return false;
    }

    /**
     * Per-dispatch state; each status change is written through putEntry under this task's key.
     */
    private class UploadTask {

        public Object key;
        public int resultCode;
        private com.garsadex.pocket.utils.filenet.upload.FileProcessInfo result;

        public UploadTask(Object key) {
            this.key = key;
        }

        /**
         * Progress and success receive the uploader's shared FileProcessInfo, so both setters
         * mutate the same object.
         */
        public void setProgress(com.garsadex.pocket.utils.filenet.upload.FileProcessInfo result) {
            this.result = result;
            result.status = TransferStatus.PROCESS;
            FileUploadManager.getInstance().putEntry(key, result);
        }

        public void setSuccess(com.garsadex.pocket.utils.filenet.upload.FileProcessInfo result) {
            this.result = result;
            result.status = TransferStatus.SUCCESS;
            FileUploadManager.getInstance().putEntry(key, result);
        }

        public void setFailed() {
            // A task that fails before any progress has no FileProcessInfo yet, so one is created
            // holding only the key.
            if (result == null) {
                result = new com.garsadex.pocket.utils.filenet.upload.FileProcessInfo();
                result.key = key;
            }

            result.status = TransferStatus.FAILED;
            // retryCount takes resultCode, for example 4 for a rejected hash or the HTTP status of
            // a failed put.
            result.retryCount = resultCode;
            FileUploadManager.getInstance().putEntry(key, result);
        }
    }
}
