/*
 * Refreshes the cloud root by calling loadChildren with no known rows, which stores the server's
 * root folders and file groups locally; a failure is only logged with its error code.
 */
package com.garsadex.pocket.cloud.service;

import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.log.AppLogger;

/**
 * 数据同步时刷新云盘根目录：从服务器取根目录下的文件夹与文件组，存入本地，供离线浏览和选择文件夹使用。
 * sync 是同步的，应在后台线程调用。
 */
public class CloudSyncManager {

    private static final String TAG = "CloudSyncManager";

    public void sync() {
        CallbackInfo<CloudLineVo> info = CloudService.loadChildren(CloudLineVo.ROOT_ID, Cloud.CloudType.ALL, null);
        if (info.error) {
            AppLogger.info(TAG, "sync cloud root failed: " + info.errorCode);
        }
    }
}
