package com.garsadex.pocket.schedule.callback;

import android.support.annotation.NonNull;

import com.garsadex.pocket.requestfailed.pojo.FailedRequest;

/**
 * Retries a schedule request that failed earlier (saving a reminder share message,
 * CMD_SD_REMIND_SAVE_MSG), from its stored FailedRequest.
 */
public class ScheduleRequestCallback extends SaveRemindShareCallback {

    public ScheduleRequestCallback(@NonNull FailedRequest failedRequest) {
        super(failedRequest);
    }
}
