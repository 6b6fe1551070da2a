package com.garsadex.pocket.schedule.callback;

import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.schedule.pojo.ShareMsg;
import com.garsadex.pocket.schedule.remote.ScheduleNetService;

/**
 * Uploads a schedule share message; a failed upload is kept by its SaveRemindShareCallback for a
 * later retry.
 */
public class ShareMsgUploadTask {

    private final int command;
    private final FailedRequest.OperateDetailType type;
    private final ShareMsg shareMsg;

    public ShareMsgUploadTask(int command, FailedRequest.OperateDetailType type, ShareMsg shareMsg) {
        this.command = command;
        this.type = type;
        this.shareMsg = shareMsg;
    }

    /** Sends the message now (the caller is on a background thread). */
    public void upload() {
        ScheduleNetService.saveShareMsg(shareMsg, new SaveRemindShareCallback(command, type, shareMsg));
    }
}
