/*
 * Submits a workflow form as a POST whose body ProcessRequestBuilder builds from parallel field
 * and value JSON arrays. The result is delivered through the base task.
 */
package com.garsadex.pocket.workflow.http;

import android.util.Log;

import com.google.gson.JsonArray;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workflow.entity.request.ProcessRequestBuilder;

public class WorkflowPostTask extends BaseWorkflowAsyncTask {

    private ProcessRequestBuilder paramBuilder;
    private JsonArray fieldsArray;
    private JsonArray valuesArray;
    public static final String TAG = WorkflowPostTask.class.getSimpleName();

    public WorkflowPostTask(String url, ProcessRequestBuilder paramBuilder, JsonArray fieldsArray, JsonArray valuesArray) {
        super(url);
        this.paramBuilder = paramBuilder;
        this.fieldsArray = fieldsArray;
        this.valuesArray = valuesArray;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String getPostBody() {
        String resultStr = "{}";
        try {
            resultStr = paramBuilder.toJson(fieldsArray, valuesArray);
            AppLogger.info("", "buildPostParam-->resultStr=" + resultStr + "\n");
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.info("app", WorkflowPostTask.class.getSimpleName() + Log.getStackTraceString(e));
            resultStr = "{}";
        }
        return resultStr;
    }


    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
