/*
 * Sends an HTTP-style request through the workflow proxy and hands the reply string to a Callback.
 * Builder fills in the url, method, params, headers, post body and callback; then start runs the
 * request on a new thread, or runSync runs it on the calling thread. run calls onStart and
 * dispatches by method to fetchGet, fetchPost or fetchJson. Each of these wraps the request in a
 * PB_WorkflowProxyReq and reads the reply from a WorkflowResultCallback, and run then passes that
 * reply to onFinish.
 */
package com.garsadex.pocket.loader;

import android.text.TextUtils;
import android.util.Log;

import com.garsadex.pocket.protobuf.PB_WorkflowProxyReq;
import com.garsadex.pocket.utils.UrlParamEncoder;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.http.WorkflowResultCallback;
import com.garsadex.pocket.workflow.proto.WorkflowProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过工作流代理发送http请求的线程
 */
public class HttpAsyncThread extends Thread {
    /**log 用的TAG*/
    protected String tag = HttpAsyncThread.class.getSimpleName();
    /**http请求的方式*/
    protected HttpMethod method;
    /**
     * Used verbatim as the body: by POST only when non-empty, and by JSON always, even when null.
     */
    protected String postBody;
    protected String url;
    protected Map<String, String> headers = new HashMap<String, String>();
    /**
     * GET encodes these into the url; POST turns them into its body unless postBody is set; JSON
     * ignores them.
     */
    protected Map<String, Object> params = new HashMap<String, Object>();
    protected Callback callback;

    /**http请求的方式*/
    public enum HttpMethod {
        GET,POST,JSON;
    }

    /** The request methods under the shorter name some callers use. */
    public static final class Method {
        /**
         * These are aliases of the same enum constants, so a method set through Method still
         * matches the == checks in run.
         */
        public static final HttpMethod GET = HttpMethod.GET;
        public static final HttpMethod POST = HttpMethod.POST;
        public static final HttpMethod JSON = HttpMethod.JSON;

        private Method() {
        }
    }

    @Override
    public void run() {
        // Stays empty when method is null or unmatched, so onFinish then receives "".
        String result = "";
        if (callback != null){
            callback.onStart();
        }
        
        if(HttpMethod.GET == method) {
           
            result = fetchGet();
            
        } else if(HttpMethod.POST == method){
        
            result = fetchPost();
            
        } else if (HttpMethod.JSON == method) {
        
            result = fetchJson();
        }
        
        if (callback != null){
            callback.onFinish(result);
        }
        
    }

    /**
     * 执行get
     */
    protected String fetchGet(){
        String targetUrl = this.url;
        if(TextUtils.isEmpty(targetUrl)) {
            return "";
        }
        
        PB_WorkflowProxyReq proxyRequest = new PB_WorkflowProxyReq();
        // Unlike POST and JSON, GET keeps the url prefix and appends params to the url.
        String tempUrl = UrlParamEncoder.buildUrl(targetUrl, this.params);
        proxyRequest.url_param = tempUrl;
        
        WorkflowResultCallback handleResult = new WorkflowResultCallback();
        WorkflowProxy workflowProxy = new WorkflowProxy();
        workflowProxy.sendRequest(proxyRequest, handleResult);
        
        // Returns whatever result the callback holds once sendRequest returns.
        return handleResult.result;
    }
    
    /**
     * 执行post
     */
    protected String fetchPost(){
        String targetUrl = this.url;
        if(TextUtils.isEmpty(url)){
            Log.i(tag, "url is empty");
            return "";
        }
        
        //去掉summurl
        if(targetUrl.contains(ApplyRequestHelper.getUrlPrefix())){
            targetUrl = targetUrl.replace(ApplyRequestHelper.getUrlPrefix(), "");
        }
        
        PB_WorkflowProxyReq proxyRequest = new PB_WorkflowProxyReq();
        
        proxyRequest.url_param = targetUrl;
        
        String tempPostBost = buildPostBody();
        proxyRequest.post_body = tempPostBost;
        
        WorkflowResultCallback handleResult = new WorkflowResultCallback();
        WorkflowProxy proxy = new WorkflowProxy();
        proxy.sendRequest(proxyRequest, handleResult);
        
        return handleResult.result;
    }

    /**
     * 构建请求体
     */
    private String buildPostBody() {
        // A non-empty postBody wins and params are ignored.
        if(!TextUtils.isEmpty(this.postBody)) return this.postBody;
        
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        
        int paramSize = this.params.size();
        int index=0;
        
        for (Map.Entry<String, Object> entry : this.params.entrySet()) {
            String key = entry.getKey();
            String name = String.valueOf(entry.getValue());
            
            // Each pair is written as ["key":"value"], with the value passed through
            // String.valueOf. So params a=1 and b=null give {["a":"1"],["b":"null"]} in the map's
            // iteration order, and no params give {}.
            sb.append("[\"").append(key).append("\"").append(":")
            .append("\"").append(name).append("\"]");
            
            // A comma goes after every pair except the last.
            if(index<paramSize-1){
                sb.append(",");
            }
            
            index++;
        }
        
        sb.append("}");
        
        return sb.toString();
    }

    /**
     * json数据
     */
    protected String fetchJson() {
        String targetUrl = this.url;
        if(TextUtils.isEmpty(targetUrl)){
            Log.i(tag, "url is empty");
            return "";
        }
        
        //去掉summurl
        if(targetUrl.contains(ApplyRequestHelper.getUrlPrefix())){
            targetUrl = targetUrl.replace(ApplyRequestHelper.getUrlPrefix(), "");
        }
        
        PB_WorkflowProxyReq proxyRequest = new PB_WorkflowProxyReq();
        proxyRequest.url_param = targetUrl;
        // The body is sent as given, with no params added.
        proxyRequest.post_body = this.postBody;
        
        WorkflowResultCallback handleResult = new WorkflowResultCallback();
        WorkflowProxy proxy = new WorkflowProxy();
        proxy.sendRequest(proxyRequest, handleResult);
        
        return handleResult.result;
    }

    /**
     * 用于构建http请求的方法
     */
    public static class Builder {
        /**
         * Each Builder wraps one thread, so start can succeed only once; a second start throws
         * IllegalThreadStateException, as for any Thread.
         */
        protected HttpAsyncThread thread;
        
        public Builder(){
            this.thread = new HttpAsyncThread();
        }
        
        public void addHeader(String key,String value){
            // Empty or null keys are rejected; null values are stored, and a repeated key replaces
            // the earlier value.
            if(TextUtils.isEmpty(key)) {
                throw new NullPointerException("key is null");
            }
            
            thread.headers.put(key, value);
        }
        
        public void addParam(String key,Object value) {
            if(TextUtils.isEmpty(key)){
                throw new NullPointerException("key is null");
            }
            
            thread.params.put(key, value);
        }
        
        public void setMethod(HttpMethod method){
            this.thread.method = method;
        }
        
        public void setUrl(String url){
            this.thread.url = url;
        }
        
        public void setPostBody(String postBody){
            this.thread.postBody = postBody;
        }
        
        public void setCallback(Callback callback){
            this.thread.callback = callback;
        }
        
        public HttpAsyncThread start(){
            this.thread.start();
            return this.thread;
        }
        
        /**
         * Runs the request on the calling thread, so the callbacks fire there and the call blocks
         * until onFinish returns.
         */
        public HttpAsyncThread runSync(){
            this.thread.run();
            return this.thread;
        }
    }

    /**
     * http请求回调
     */
    public interface Callback {
        public void onStart();
        /**
         * @param result 返回的json
         */
        public void onFinish(String result);
    }

    /** The request Callback under the name most callers use; onFinish passes the result on to onResult. */
    public abstract static class HttpCallback implements Callback {
        /**
         * Subclasses still have to implement onStart; onResult does nothing unless overridden.
         */
        @Override
        public void onFinish(String result) {
            onResult(result);
        }

        public void onResult(String result) {
        }
    }

}
