package com.garsadex.pocket.utils.filenet.upload2;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;

/**
 * What the upload scheduler drives: the uploader of one file, told when a file failed for good.
 */
public interface UploadCallback {

    /** Uploads the file; the callback gets progress and the end as FileProcessInfo. */
    void onUploadResult(UploadInfo uploadInfo, Callback callback);

    /** The upload of the file with this key has failed and will not be retried. */
    void onUploadError(String key);
}
