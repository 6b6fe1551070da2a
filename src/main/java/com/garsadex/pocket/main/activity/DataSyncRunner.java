/*
 * Runs one full data synchronisation at a time on a SyncTask: pending requests are pushed if the
 * network is up, all data is pulled, and cloud sync follows while the activity is still alive. The
 * syncAllowed flag is cleared before the task starts and set again when the run ends or the launch
 * fails, so calls that overlap a running sync return immediately.
 */
package com.garsadex.pocket.main.activity;

import android.app.Activity;

import com.garsadex.pocket.cloud.service.CloudSyncManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sync.service.PullDataManagement;
import com.garsadex.pocket.sync.service.PushData;
import com.garsadex.pocket.utils.thread.task.SyncTask;

import java.util.concurrent.atomic.AtomicBoolean;

public class DataSyncRunner {
    private Activity activity;
    /**
     * True means idle and sync allowed; false means a sync is in progress.
     */
    private AtomicBoolean syncAllowed = new AtomicBoolean(true); // true表示当前没有同步在进行，允许同步

    public DataSyncRunner(Activity activity) {
        this.activity = activity;
    }

    /**
     * 同步所有数据
     */
    public void startSync() {
        if (!syncAllowed.get()) {
            AppLogger.info("", "syn pocket data is not finished");
            return;
        }
        // Cleared before the task is even built, so a second startSync during this run is rejected
        // by the check above.
        syncAllowed.set(false);
        try {
            SyncTask task = new SyncTask() {
                @Override
                public void run() {
                    try {
                        // Pulling happens with or without network; pushing pending requests is
                        // attempted only when a connection is reported.
                        if (NetChangeReciver.isNetworkAvailable()) {
                            new PushData().pushPendingRequests();
                            new PullDataManagement().pullAll();
                        } else {
                            new PullDataManagement().pullAll();
                        }
                        // Cloud sync is skipped once the activity is gone or finishing.
                        if (activity != null && !activity.isFinishing()) {
                            new CloudSyncManager().sync();
                        }
                    } finally {
                        // In finally so that an exception from any sync step still re-enables the
                        // next sync.
                        syncAllowed.set(true);
                    }
                }
            };
            try {
                task.execute();
            } catch (InterruptedException e) {
                AppLogger.error("exception", e);
                // If execute fails, the run body may never reach its finally, so the flag is
                // restored here.
                syncAllowed.set(true);// 异常了，状态不对了，得自己改成允许同步
            }
        } catch (RuntimeException e) {
            AppLogger.error("exception", e);
            syncAllowed.set(true);// 异常了，状态不对了，得自己改成允许同步
        }
    }
}
