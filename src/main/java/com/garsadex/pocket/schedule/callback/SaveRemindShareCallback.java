/*
 * Callback that resubmits a pending share-message save through ScheduleNetService, passing itself
 * as the callback for that request. One constructor builds it from a module type, an operation
 * detail type and a message; the other rebuilds it from a stored FailedRequest.
 */
package com.garsadex.pocket.schedule.callback;

import android.support.annotation.NonNull;

import com.garsadex.pocket.common.callback.AsyncRequestCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.schedule.pojo.ShareMsg;
import com.garsadex.pocket.schedule.remote.ScheduleNetService;

/**
 * 保存分享记录
 */
public class SaveRemindShareCallback extends AsyncRequestCallback<ShareMsg> {

    public SaveRemindShareCallback(int moduleType, FailedRequest.OperateDetailType operateDetailType, @NonNull ShareMsg param) {
        super(moduleType, operateDetailType, param);
    }

    public SaveRemindShareCallback(@NonNull FailedRequest failedRequest) {
        super(failedRequest);
    }

    /**
     * Runs after the base completion step. With no inherited result it leaves the queue, and if
     * sending throws it also leaves the queue instead of retrying.
     */
    @Override
    public void onCompleted() {
        super.onCompleted();
        AppLogger.info("SaveRemindShareCallback.callAgain()调用");
        if(result == null) {
            removeFromQueue();
            AppLogger.info("SaveRemindShareCallback.callAgain()param = null");
            return;
        }
        try {
            ScheduleNetService.saveShareMsg(result, this);
        } catch (Exception e) {
            AppLogger.error("[SaveRemindShareCallback.callAgain]ScheduleNewService.saveRemindShareMsg 异常", e);
            removeFromQueue();
        }
    }
}
