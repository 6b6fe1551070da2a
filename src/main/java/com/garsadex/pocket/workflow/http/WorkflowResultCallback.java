/*
 * Collects the outcome of one proxy delivery in public fields, which the sender reads after
 * sendRequest returns.
 */
package com.garsadex.pocket.workflow.http;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;

public class WorkflowResultCallback implements Callback {

    public int errorCode;
    public String result;
    final String tag = "WorkflowCallback";

    @Override
    public <T> void deliver(CallbackInfo<T> info) {

        if (info.error) {
            this.result = null;
            this.errorCode = info.errorCode;
            AppLogger.info(tag, info.toString());

        } else {
            this.errorCode = info.errorCode;
            T t = info.data;
            if (t != null) {
                this.result = (String) t;
            } else {
                this.result = null;
            }
        }

    }
}
