/*
 * Runs batches of server pulls on a TaskRunner. Each step is gated by a keyed timestamp in
 * RequestCacheStore, so the same pull is skipped if it ran within the last five seconds.
 * pullIncremental covers IM and real-time app data. pullAll runs core data, address book, IM,
 * business data, workflow, DemoteSyncService and store parameters in that order, then refreshes
 * app services and sends a local DELETE_APP_CACHE broadcast. Each step has its own try block, so a
 * failing step is logged and the rest still run.
 */
package com.garsadex.pocket.sync.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.agent.sync.RequestAgentService;
import com.garsadex.pocket.agent.sync.StoreParaSyncService;
import com.garsadex.pocket.demote.DemoteSyncService;
import com.garsadex.pocket.appservice.helper.AppServiceHelper;
import com.garsadex.pocket.common.config.RequestCacheStore;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.thread.task.TaskRunner;
import com.garsadex.pocket.workflow.cache.WorkflowCache;

public class PullDataManagement {
    protected String tag = PullDataManagement.class.getSimpleName();
    /**
     * Minimum gap in milliseconds between two runs of the same keyed request; passed to every
     * isExpired check.
     */
    private final int timeoutMs = 5000;

    public void pullIncremental() {
        TaskRunner task = new TaskRunner() {
            @Override
            public void run() {
                PullData pullData = new PullData();
                RequestCacheStore requestCache = new RequestCacheStore();
                try {
                    // The key is marked only after the pull returns without throwing, so a failed
                    // pull is not throttled and can run again on the next call.
                    if (requestCache.isExpired("request_im_syn_all",
                            timeoutMs)) {
                        pullData.pullIM();
                        requestCache.markRequest("request_im_syn_all");
                    }
                } catch (Exception ex) {
                    AppLogger.error(tag, ex);
                }

                // A separate try block, so an IM failure does not stop the real-time data pull.
                try {
                    if (requestCache.isExpired("request_real_time_data_syn",
                            timeoutMs)) {
                        new RequestAgentService().pullAppSync();
                        requestCache.markRequest("request_real_time_data_syn");
                    }
                } catch (Exception ex) {
                    AppLogger.error(tag, ex);
                }
            }
        };
        // execute declares InterruptedException; an interruption here is only logged.
        try {
            task.execute();
        } catch (InterruptedException e) {
            AppLogger.error(tag, e);
        }
    }

    public void pullAll() {
        TaskRunner task = new TaskRunner() {
            @Override
            public void run() {
                RequestAgentService requestAgent = new RequestAgentService();
                RequestCacheStore requestCache = new RequestCacheStore();
                // A timestamped log line before each step shows in the log how long each pull
                // took.
                AppLogger.info(tag, String.format("pull all start pullCoreDataSync %s", System.currentTimeMillis()));

                // This step and each one after it also catch Error, so even an Error in one pull
                // does not skip the remaining pulls or the final refresh and broadcast.
                try {
                    if (requestCache.isExpired("request_core_data_syn",
                            timeoutMs)) {
                        requestAgent.pullCoreDataSync();
                        requestCache.markRequest("request_core_data_syn");
                    }
                } catch (Exception | Error ex) {
                    AppLogger.error(tag, ex);
                }

                AppLogger.info(tag, String.format("pull all start pullAddressBookAgent %s", System.currentTimeMillis()));
                try {
                    if (requestCache.isExpired("request_addressbook_data_syn",
                            timeoutMs)) {
                        requestAgent.pullAddressBook();
                        requestCache.markRequest("request_addressbook_data_syn");
                    }
                } catch (Exception | Error ex) {
                    AppLogger.error(tag, ex);
                }

                AppLogger.info(tag, String.format("pull all start pullIM %s", System.currentTimeMillis()));
                try {
                    // This is the same key pullIncremental uses, so an IM pull from either batch
                    // suppresses the other for the five-second window.
                    if (requestCache.isExpired("request_im_syn_all",
                            timeoutMs)) {
                        new PullData().pullIM();
                        requestCache.markRequest("request_im_syn_all");
                    }
                } catch (Exception | Error ex) {
                    AppLogger.error(tag, ex);
                }

                AppLogger.info(tag, String.format("pull all start pullSync %s", System.currentTimeMillis()));
                try {
                    if (requestCache.isExpired("request_bussness_data_syn",
                            timeoutMs)) {
                        requestAgent.pullSync();
                        requestCache.markRequest("request_bussness_data_syn");
                    }
                } catch (Exception | Error ex) {
                    AppLogger.error(tag, ex);
                }

                AppLogger.info(tag, String.format("pull all start asyncWorkflowEntity %s", System.currentTimeMillis()));
                try {
                    if (requestCache.isExpired("request_workflow_data_syn",
                            timeoutMs)) {
                        WorkflowCache.getInstance().syncWorkflow(false);
                        requestCache.markRequest("request_workflow_data_syn");
                    }
                } catch (Exception | Error ex) {
                    AppLogger.error(tag, ex);
                }
                AppLogger.info(tag, String.format("pull all start pull %s", System.currentTimeMillis()));
                try {
                    if (requestCache.isExpired("request_recessivity_syn",
                            timeoutMs)) {
                        DemoteSyncService.pull();
                        requestCache.markRequest("request_recessivity_syn");
                    }
                } catch (Exception | Error ex) {
                    AppLogger.error(tag, ex);
                }

                AppLogger.info(tag, String.format("pull all start pullStoreParaSync %s", System.currentTimeMillis()));
                try {
                    if (requestCache.isExpired("request_store_data_syn",
                            timeoutMs)) {
                        new StoreParaSyncService().requestStoreParas();
                        requestCache.markRequest("request_store_data_syn");
                    }
                } catch (Exception | Error ex) {
                    AppLogger.error(tag, ex);
                }

                // Runs after all steps, however many were skipped or failed.
                AppServiceHelper.refresh();

                // A local broadcast reaches only receivers registered with LocalBroadcastManager
                // in this process.
                LocalBroadcastManager.getInstance(MoaApplication.getInstance2()).sendBroadcast(new Intent(BroadcastActions.DELETE_APP_CACHE));
            }
        };
        try {
            task.execute();
        } catch (InterruptedException e) {
            AppLogger.error(tag, e);
        }
    }

}
