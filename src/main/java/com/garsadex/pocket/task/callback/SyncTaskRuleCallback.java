/*
 * On a successful fetch, wraps the integer task rule in a TaskRule, stores it as JSON under the
 * TASK_RULE configuration module, and broadcasts TASK_RULE_CHANGE with the rule attached. The
 * broadcast is posted to the application's main handler.
 */
package com.garsadex.pocket.task.callback;

import android.content.Intent;

import com.google.gson.Gson;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.task.pojo.TaskRule;

public class SyncTaskRuleCallback implements Callback {

    private final String tag = "SyncTaskRuleCallback";

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        if (!info.error) {
            final TaskRule rule = new TaskRule();
            rule.taskRule = (Integer) info.data;
            Gson gson = new Gson();
            // A storage failure is swallowed, so listeners are still notified with the fetched
            // rule.
            try {
                PersonalConfigureService.saveConfigureJson(ConfigureModule.TASK_RULE, gson.toJson(rule));
            } catch (Exception e) {
            }
            CallbackInfo<TaskRule> localInfo = new CallbackInfo<TaskRule>();
            localInfo.data = rule;

            MoaApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction(BroadcastActions.TASK_RULE_CHANGE);
                    intent.putExtra(BroadcastActions.EXTRA_TASK_RULE, rule);
                    MoaApplication.getInstance2().sendBroadcast(intent);
                }
            });
        }
    }

}
