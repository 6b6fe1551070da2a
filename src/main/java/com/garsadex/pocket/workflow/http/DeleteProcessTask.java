/*
 * Deletes an approval process by POSTing the DeleteProcessRequest, serialized to JSON with the
 * base task's Gson, through the base workflow proxy path.
 */
package com.garsadex.pocket.workflow.http;

import com.garsadex.pocket.workflow.entity.request.DeleteProcessRequest;

/**
 * 删除审批
 */
public class DeleteProcessTask extends BaseWorkflowAsyncTask {
    private final String tag = "DeleteProcessForPhone";
    private DeleteProcessRequest request;

    public DeleteProcessTask(String url, DeleteProcessRequest request) {
        super(url);
        this.request = request;
    }

    @Override
    protected String stripBaseUrl(String url) {
        return super.stripBaseUrl(url);
    }


    @Override
    protected String getPostBody() {
        return gson.toJson(request);
    }


    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
