/*
 * When a task sync succeeds, saves the returned task list and then broadcasts UNFINISH_TASK_CHANGE
 * from the application context; a failed sync does nothing.
 */
package com.garsadex.pocket.task.callback;

import android.content.Intent;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.task.service.TaskService;

public class SyncBroadcastCallback implements Callback {

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        if (!info.error) {
            // The broadcast fires whenever saving completes, whatever the save result says.
            TaskService.saveTaskList((CallbackInfo) info, new Callback() {

                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    MoaApplication application=MoaApplication.getInstance2();
                    Intent intent=new Intent(BroadcastActions.UNFINISH_TASK_CHANGE);
                    application.sendBroadcast(intent);
                }
            });
        }
    }

}
