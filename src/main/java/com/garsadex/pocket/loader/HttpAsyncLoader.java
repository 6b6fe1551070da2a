package com.garsadex.pocket.loader;

import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.UrlParamEncoder;
import com.garsadex.pocket.workflow.common.ApprovalListTab;
import com.garsadex.pocket.workflow.parsejson.WorkFlowData;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 异步从网络获取数据的loader。该类不能直接使用，必须把他的子类添加到LoaderManager中。
 * <pre>
 *     1、构建一个HttpAsyncLoader必须指定url和method
 * </pre>
 */
public class HttpAsyncLoader extends AsyncTaskLoader<Map<ApprovalListTab.ApprovalListType, List<WorkflowEntity>>> {

    /**
     * http请求的方式
     */
    public enum HttpMethod {
        GET, POST, PUT, DELETE;
    }

    /**
     * These timeouts are read from resources when the class loads, so the application instance
     * must already exist.
     */
    public static final int connectTimeout = MoaApplication.getInstance2().getResources().getInteger(R.integer.workflow_http_connect_timeout);

    public static final int readTimeout = MoaApplication.getInstance2().getResources().getInteger(R.integer.workflow_http_read_timeout);

    private HttpMethod method;

    private Map<String, String> headers;

    private Map<String, Object> params;

    private String url;

    /**
     * 最大超时时间，单位是毫秒
     */
    private static final int maxTimeout = MoaApplication.getInstance2().getResources().getInteger(R.integer.workflow_http_max_timeout);

    private Map<ApprovalListTab.ApprovalListType, List<WorkflowEntity>> cachedResult;

    private String logTag;

    /**
     * The application context is passed; this constructor is protected, so only subclasses can
     * call it, and they must set url, method, headers and params, which are used without null checks.
     */
    protected HttpAsyncLoader() {
        super(MoaApplication.getInstance2());
    }

    /**
     * 执行http请求的方法，子类可覆盖这个方法
     */
    public Map<ApprovalListTab.ApprovalListType, List<WorkflowEntity>> execute() {
        // With no current user, no request is made and the result is null.
        if (MoaApplication.getInstance2().getCurrentUserBytes() == null) return null;

        Map<ApprovalListTab.ApprovalListType, List<WorkflowEntity>> httpResult = null;
        // Only GET is implemented; the other methods return null.
        if (HttpMethod.GET == method) {
            httpResult = requestGet();
        } else if (HttpMethod.POST == method) {

        } else if (HttpMethod.PUT == method){

        } else if(HttpMethod.DELETE == method){

        }

        return httpResult;
    }

    private Map<ApprovalListTab.ApprovalListType, List<WorkflowEntity>> requestGet() {
        //start HttpClient params
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
        HttpClient client = new DefaultHttpClient(httpParams);

        //build http get
        String url = this.url;
        if (TextUtils.isEmpty(url)) {
            // An empty url fails fast before any network work is done.
            throw new NullPointerException("Url is null");
        }
        url = UrlParamEncoder.buildUrl(url, params);

        List<ApprovalListTab.ApprovalListType> typeList = new ArrayList<ApprovalListTab.ApprovalListType>();
        if (params.size() > 0) {
            // queryType must be a comma-separated list of integers when params is non-empty; a
            // missing key or a non-numeric value throws. Example: "1,3" gives the types in that
            // order.
            String queryType = (String) params.get("queryType");
            String[] typesStr = queryType.split(",");
            for (int i = 0; i < typesStr.length; i ++) {
                typeList.add(ApprovalListTab.ApprovalListType.fromValue(Integer.valueOf(typesStr[i])));
            }
        }
        final HttpGet httpGet = new HttpGet(url);
        //add headers
        applyHeaders(httpGet);

        HttpResponse httpResponse = null;
        try {
            // The timer aborts the request after maxTimeout no matter how the read is progressing.
            // It is never cancelled, so its thread stays alive after the request finishes.
            Timer timer = new Timer();
            //abort the request if it is still running after maxTimeout
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!httpGet.isAborted()) {
                        httpGet.abort();
                    }
                }
            }, maxTimeout);
            httpResponse = client.execute(httpGet);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // On network failure httpResponse stays null and the error is logged below.
            e.printStackTrace();
        }

        //handle the response
        if (httpResponse != null) {
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == statusCode) {
                //parse response body
                String resultJson = readBody(httpResponse);
                //transform the json
                Gson gson = new Gson();

                WorkFlowData result = null;
                try {
                    result = gson.fromJson(resultJson, WorkFlowData.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    String retCode = result.retCode;
                    String retMsg = result.retMsg;
                    // Only retCode "0" counts as success; any other code is logged and null is
                    // returned.
                    if ("0".equals(retCode)) {
                        Map<ApprovalListTab.ApprovalListType, List<WorkflowEntity>> resultMap = new HashMap<ApprovalListTab.ApprovalListType, List<WorkflowEntity>>();
                        // datas is matched to typeList by position. Extra datas entries are
                        // dropped, and types beyond the length of datas are left out of the map.
                        for (int i = 0; i < typeList.size(); i ++) {
                            if (result.datas != null && result.datas.size() > i) {
                                resultMap.put(typeList.get(i), result.datas.get(i));
                            }
                        }
                        return resultMap;
                    } else {
                        AppLogger.error(logTag, retMsg);
                        return null;
                    }
                }
            }
        } else {
            AppLogger.error(logTag, "HttpResponse is null");
        }
        return null;
    }

    private void applyHeaders(HttpGet httpGet) {
        if (headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpGet.setHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    private String readBody(HttpResponse httpResponse) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

            StringBuilder sb = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null) {
                // readLine strips line breaks, so the lines are joined without separators; that is
                // harmless for JSON. The reader is never closed.
                sb.append(line);
            }

            return sb.toString();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Called when there is new data to deliver to the client.
     */
    @Override
    public void deliverResult(Map<ApprovalListTab.ApprovalListType, List<WorkflowEntity>> data) {
        // Every delivery goes through deliverData, which leaves the delivered map as it is.
        deliverData(data);
    }

    /**
     * Called on a worker thread to perform the actual load and to return
     * the result of the load operation.
     *
     * @return The result of the load operation.
     */
    @Override
    public Map<ApprovalListTab.ApprovalListType, List<WorkflowEntity>> loadInBackground() {
        return execute();
    }

    /**
     * Called if the task was canceled before it was completed.  Gives the class a chance
     * to clean up post-cancellation and to properly dispose of the result.
     */
    @Override
    public void onCanceled(Map<ApprovalListTab.ApprovalListType, List<WorkflowEntity>> data) {
        cancelResult(data);
    }

    /**
     * Subclasses must implement this to take care of loading their data,
     * as per {@link #startLoading()}.  This is not called by clients directly,
     * but as a result of a call to {@link #startLoading()}.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (cachedResult != null) {
            // cachedResult is never assigned in this class, so unless a subclass sets it, every
            // start triggers a fresh load.
            super.deliverResult(cachedResult);//deliver peremptory
        } else {
            forceLoad();// call back onLoadInBackground
        }
    }

    /**
     * Subclasses must implement this to take care of stopping their loader,
     * as per {@link #stopLoading()}.  This is not called by clients directly,
     * but as a result of a call to {@link #stopLoading()}.
     * This will always be called from the process's main thread.
     */
    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        // Stopping cancels any load that is still running.
        cancelLoad();
    }

    public void cancelResult(Map<ApprovalListTab.ApprovalListType, List<WorkflowEntity>> data) {
        super.onCanceled(data);

        clearResult(data);
    }

    public void deliverData(Map<ApprovalListTab.ApprovalListType, List<WorkflowEntity>> data) {
        if (isReset()) {
            //An async query may came when the Loader was reset.
            if (data != null) {
                //Argh, clean the outdate data
                clearResult(data);
            }
        }

        // Only a started loader passes data on; this is the base class's deliverResult, so it does
        // not recurse back into deliverData.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * Subclasses must implement this to take care of resetting their loader,
     * as per {@link #reset()}.  This is not called by clients directly,
     * but as a result of a call to {@link #reset()}.
     * This will always be called from the process's main thread.
     */
    @Override
    protected void onReset() {
        super.onReset();

        //Do the same as onStopLoading
        onStopLoading();

        //Clears the result
        if (cachedResult != null) {
            clearResult(cachedResult);
            cachedResult = null;
        }
    }

    private void clearResult(Map<ApprovalListTab.ApprovalListType, List<WorkflowEntity>> data) {
        if (data != null) {
            data.clear();
        }
    }

}
