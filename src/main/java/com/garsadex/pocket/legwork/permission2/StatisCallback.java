/*
 * Receives the statistics reply for a StatisLoadTask and forwards any error to that task's
 * callback. Otherwise it sorts the reply's keys by descending statistic value and hands the first
 * page, at offset 0 with the task's pageSize, to buildStatisPage.
 */
package com.garsadex.pocket.legwork.permission2;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.legwork.dto.ReplyQuery;

import java.util.Collections;

class StatisCallback implements Callback {
    final StatisLoadTask statisLoadTask;

    StatisCallback(StatisLoadTask loadTask) {
        this.statisLoadTask = loadTask;
    }

    @Override
    public <T> void deliver(CallbackInfo<T> resultData) {
        if (resultData.error) {
            CallbackUtils.errorCallback(statisLoadTask.callback, resultData.errorCode);
            return;
        }

        ReplyQuery data = (ReplyQuery) resultData.data;
        if (data.keys != null) {
            Collections.sort(data.keys, new StatisComparator(this));
        }

        statisLoadTask.buildStatisPage(data, 0, statisLoadTask.pageSize, statisLoadTask.callback);
    }
}
