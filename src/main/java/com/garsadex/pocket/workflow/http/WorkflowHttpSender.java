/*
 * Sends JSON requests to the workflow start-process endpoint through HttpAsyncThread. Each call
 * builds the start-process URL with its query parameters, attaches a JSON body and a callback, and
 * runs the builder.
 */
package com.garsadex.pocket.workflow.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.UrlParamEncoder;
import com.garsadex.pocket.workflow.common.WorkflowUrls;

import java.util.Map;

public class WorkflowHttpSender {

    private WorkflowHttpSender() {

    }


    private static WorkflowHttpSender instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static WorkflowHttpSender getInstance() {
        if (instance == null) {
            instance = new WorkflowHttpSender();
        }
        return instance;
    }

    public void sendRequest(Map<String, Object> paramsMap, Map<String, Object> jsonBodyMap,
                            HttpAsyncThread.HttpCallback httpCallback, boolean isCommit) {
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setMethod(HttpAsyncThread.HttpMethod.JSON);
        String url = buildUrl(paramsMap);
        builder.setUrl(url);
        final String jsonStr = toJsonString(jsonBodyMap);
        AppLogger.info("tag_data_api", "start process, result jsonStr:\n " + jsonStr);
        builder.setPostBody(jsonStr);
        builder.setCallback(httpCallback);
        if (isCommit)
            builder.start();
        else
            builder.runSync();
    }


    /**
     * Always runs through start. The body comes from jsonBodyMap.toString(), so jsonBodyMap must
     * not be null.
     */
    public void sendJsonRequest(JsonObject paramsMap, JsonObject jsonBodyMap, HttpAsyncThread.Callback httpCallback) {
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setMethod(HttpAsyncThread.HttpMethod.JSON);
        String url = buildUrl(paramsMap);
        builder.setUrl(url);
        builder.setPostBody(jsonBodyMap.toString());
        builder.setCallback(httpCallback);
        builder.start();
    }


    /**
     * 拼接url
     */
    protected String buildUrl(Map<String, Object> params) {
        String baseUrl = WorkflowUrls.startProcessUrl();
        if (params != null && !TextUtils.isEmpty(baseUrl)) {
            return UrlParamEncoder.appendParams(baseUrl, params);
        }
        return baseUrl;
    }

    /**
     * Same rule for JsonObject parameters; the overload is picked by the argument's static type.
     */
    protected String buildUrl(JsonObject params) {
        String baseUrl = WorkflowUrls.startProcessUrl();
        if (params != null && !TextUtils.isEmpty(baseUrl)) {
            return UrlParamEncoder.appendParams(baseUrl, params);
        }
        return baseUrl;
    }

    /**
     * 将map转成json
     */
    protected String toJsonString(Map<String, Object> jsonMap) {
        String json = "";
        if (jsonMap != null) {
            json = new Gson().toJson(jsonMap);
        }
        return json;
    }
}
