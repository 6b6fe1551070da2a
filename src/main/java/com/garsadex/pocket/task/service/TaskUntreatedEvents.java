/*
 * Plugs the untreated-task count into UnTreatCountCache by giving it a storage key and a change
 * hook. The hook marks the shared untreated-event cache. The count itself is recomputed from local
 * tasks on a background job.
 */
package com.garsadex.pocket.task.service;

import com.garsadex.pocket.IM.activity.untreatevent.UnTreatCountCache;
import com.garsadex.pocket.IM.activity.untreatevent.UntreatEventCache;
import com.garsadex.pocket.action.UntreatKeys;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.task.dao.TaskDaoImpl;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.job.AsyncJob;

import java.util.List;

/**
 * 未处理任务数 (未完成的主任务), 任务是未处理事件刷新标志的 0x40 位.
 */
public class TaskUntreatedEvents extends UnTreatCountCache {

    @Override
    protected String getCacheKey() {
        return UntreatKeys.taskCountKey();
    }

    @Override
    protected void onCountChanged() {
        UntreatEventCache.markBit64();
    }

    /** 在后台从本地任务重新计数 */
    public void getStoredCount() {
        new AsyncJob() {
            @Override
            public void run() {
                // The count is the size of the list the DAO returns. A null list counts as 0.
                List<Task> tasks = TaskDaoImpl.INSTANCE.querySuccessMainPageUnFinishTask();
                int count = tasks == null ? 0 : tasks.size();
                updateCount(count);
                AppLogger.info("count", "task count = " + count);
            }
        }.execute();
    }

    /** 用户看过了任务的未处理事件 */
    public void clearUntreated(int flag) {
        // Resets the count to 0 through refreshCount, whatever flag is passed.
        refreshCount(0);
    }
}
