/*
 * Loads workflow entries in the background by sending one HTTP GET and parsing the JSON reply into
 * lists keyed by query type. loadInBackground calls loadResults, which sends the request only when
 * the application holds current-user bytes and the method is GET. requestWorkflows builds the URL
 * from the base URL and query params, then adds a ticket cookie and any custom headers. It runs
 * the call under connect and read timeouts plus a timer that aborts it after a longer limit, then
 * pairs the i-th data list with the i-th requested query type. The lifecycle overrides deliver a
 * cached map when one is set and otherwise force a load; they clear maps on cancel, on reset and
 * after each delivery. The headers and queryParams passed to the constructor must be non-null,
 * because their sizes are read without checks.
 */
package com.garsadex.pocket.IM.activity.message;

import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.loader.HttpAsyncLoader;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workflow.common.WorkflowConstants;
import com.garsadex.pocket.workflow.parsejson.WorkFlowData;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class WorkflowItemLoader extends AsyncTaskLoader<Object> {
	/**
	 * Timeouts are read once, when the class is initialised, from integer resources and used as
	 * milliseconds. CONNECT_TIMEOUT and READ_TIMEOUT go to HttpConnectionParams, while MAX_TIMEOUT
	 * is the delay of the abort timer.
	 */
	public static final int CONNECT_TIMEOUT = Integer.parseInt(MoaApplication.getInstance2().getString(R.integer.workflow_http_connect_timeout));
	public static final int READ_TIMEOUT = Integer.parseInt(MoaApplication.getInstance2().getString(R.integer.workflow_http_read_timeout));
	private static final int MAX_TIMEOUT = Integer.parseInt(MoaApplication.getInstance2().getString(R.integer.workflow_http_max_timeout));
	private String url;
	private HttpAsyncLoader.HttpMethod requestMethod;
	private Map<String, String> headers;
	private Map<String, Object> queryParams;
	/**
	 * When non-null, onStartLoading hands this map straight to the base delivery instead of
	 * loading; onReset clears it and sets it back to null.
	 */
	private Map<WorkflowConstants.QueryType, List<WorkflowEntity>> cachedResult;
	private String logTag;
	
	@Override
	public Object loadInBackground() {
		return loadResults();
	}
	
	/**
	 * Returns null when there are no current-user bytes or the method is not GET; otherwise it
	 * returns whatever requestWorkflows returns.
	 */
	public Map<WorkflowConstants.QueryType, List<WorkflowEntity>> loadResults(){
		Map<WorkflowConstants.QueryType, List<WorkflowEntity>> resultMap = null;
		if(MoaApplication.getInstance2().getCurrentUserBytes() != null){
			// only GET requests are handled
			if(HttpAsyncLoader.HttpMethod.GET == requestMethod){
				resultMap = requestWorkflows();
			}else if(HttpAsyncLoader.HttpMethod.POST == requestMethod || HttpAsyncLoader.HttpMethod.PUT == requestMethod){
			}else if(HttpAsyncLoader.HttpMethod.DELETE == requestMethod){
			}
		}
		return resultMap;
	}
	
	/**
	 * Has three outcomes: a filled map when retCode is "0", an empty map for any other retCode,
	 * and null when there is no response, the status is not 200, or the body cannot be parsed into
	 * WorkFlowData. An empty URL throws NullPointerException before any request is made.
	 */
	private Map<WorkflowConstants.QueryType, List<WorkflowEntity>> requestWorkflows(){
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		String reqUrl = url;
		if(TextUtils.isEmpty(reqUrl))
			throw new NullPointerException("Url is null");
		reqUrl = appendQueryParams(reqUrl);
		final List<WorkflowConstants.QueryType> typeList = new ArrayList<WorkflowConstants.QueryType>();
		// When any query param is present, a "queryType" entry must exist and hold comma-separated
		// integers. For example, "1,3" gives [fromValue(1), fromValue(3)], and that order decides
		// which response list goes with which type.
		if(queryParams.size() > 0){
			String[] typeParams = ((String)queryParams.get("queryType")).split(",");
			for(String typeStr : typeParams){
				typeList.add(WorkflowConstants.QueryType.fromValue(Integer.valueOf(typeStr)));
			}
		}
		final HttpGet request = new HttpGet(reqUrl);
		addCookieHeader(request);
		addCustomHeaders(request);
		HttpResponse response = null;
		try {
			// The connect and read timeouts each cover only one phase, so this timer caps the
			// whole call at MAX_TIMEOUT by aborting the request. The abort makes execute end with
			// an exception, which the handlers below catch, so response stays null.
			Timer timerNeedTimeout = new Timer();
			timerNeedTimeout.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if(!request.isAborted()){
						request.abort();
					}
				}
			}, MAX_TIMEOUT);	
			response = httpClient.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.w(logTag, "work flow load occure IOException:" + e.getMessage());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		if(response != null){
			if(200 == response.getStatusLine().getStatusCode()){
				String result = readResponseBody(response);
				Gson gson = new Gson();
				WorkFlowData respData = null;
				try{
					// Gson returns null for a null body, such as when readResponseBody failed, and
					// the same null path follows as for bad JSON.
					respData = gson.fromJson(result, WorkFlowData.class);
				}catch(JsonSyntaxException e){
					respData = null;
				}
				if(respData != null){
					String errCode = respData.retCode;
					String errMsg = respData.retMsg;
					//为0 表示成功，并返货数据
					if("0".equals(errCode)){
						Map<WorkflowConstants.QueryType, List<WorkflowEntity>> resultMap = new HashMap<WorkflowConstants.QueryType, List<WorkflowEntity>>();
						// Pairing is by index, and lists beyond the data are skipped. For example,
						// with three requested types and two data lists, only the first two types
						// appear in the map.
						for(int i = 0; i < typeList.size(); i++){
							if(respData.datas != null && respData.datas.size() > i){
								resultMap.put(typeList.get(i), respData.datas.get(i));
							}
						}
						return resultMap;
					}else{
						//失败
						AppLogger.info(logTag, errMsg);
						return new HashMap<WorkflowConstants.QueryType, List<WorkflowEntity>>();
					}
				}
			}
		}else{
			AppLogger.info(logTag, "HttpResponse is null");
		}
		return null;
	}
	
	/**添加Cookie**/
	private void addCookieHeader(HttpGet httpGet){
		StringBuilder builder = new StringBuilder();
		// Builds "ticket=<user bytes>,did=<did>,pid=<pid>," as one cookie value, keeping the
		// trailing comma.
		builder.append(new String(MoaApplication.getInstance2().getCurrentUserBytes())+",");
		builder.append("did="+MoaApplication.getInstance2().getCurrentDid()+",");
		builder.append("pid="+new String(MoaApplication.getInstance2().getPid())+",");
		httpGet.addHeader("cookie", "ticket="+builder.toString());
	}
	private void addCustomHeaders(HttpGet httpGet){
		if(headers.size() > 0){
			Set<Entry<String, String>> entries = headers.entrySet();
			Iterator<Entry<String, String>> itrator = entries.iterator();
			while(itrator.hasNext()){
				Entry<String, String> entry = (Entry<String, String>)itrator.next();
				// setHeader replaces any header of the same name, so a custom "cookie" entry would
				// replace the ticket cookie added just before.
				httpGet.setHeader(entry.getKey(), entry.getValue());
			}
		}
	}
	private String appendQueryParams(String reqUrl){
		StringBuilder builder = new StringBuilder(reqUrl);
		if(queryParams.size() > 0){
			if(reqUrl.indexOf("?") == -1){
				builder.append("?");
			}else{
				builder.append("&");
			}
			Iterator<Entry<String, Object>> it = queryParams.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, Object> entry = (Map.Entry<String, Object>)it.next();
				builder.append(entry.getKey() + "=" + (entry.getValue() == null ? "" : entry.getValue().toString())).append("&"); 
			}
			// Each pair is followed by "&", so the last one is dropped here: "a=1&b=2&" becomes
			// "a=1&b=2".
			int index = builder.lastIndexOf("&");
			if(index == builder.length()-1){
				builder.deleteCharAt(index);
			}
		}
		return builder.toString();
	}
	
	private String readResponseBody(HttpResponse response){
		BufferedReader buffer = null;
		try{
			buffer = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuilder builder = new StringBuilder();
			String body = null;
			// readLine strips line breaks, so a multi-line body is joined without separators; this
			// makes no difference to JSON parsing.
			while((body = buffer.readLine()) != null){
				builder.append(body);
			}
			return builder.toString();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		// Returns null when reading fails.
		return null;
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// With a cached map the result is handed over at once and no background request is made.
		if(cachedResult != null){
			super.deliverResult(cachedResult);
		}else{
			forceLoad();
		}
	}
	
	@Override
	protected void onStopLoading() {
		super.onStopLoading();
		// Stopping cancels any load still in progress, so its result goes to onCanceled instead of
		// being delivered.
		cancelLoad();
	}
	
	@Override
	public void onCanceled(Object data) {
		super.onCanceled(data);
		// A map produced by a cancelled load is emptied.
		clearMapResult(data);
	}
	
	@Override
	public void deliverResult(Object data) {
		if(isReset()){
			if(data != null)
			clearMapResult(data);//reset 状态下清除数据
		}
        // Delivers to the base class only while the loader is started.
        if (isStarted()) {
            super.deliverResult(data);
        }
        // Every non-null map passed in is cleared after the base delivery returns, so a receiver
        // that keeps the map will later find it empty.
        if(data != null)
        	clearMapResult(data);
	}
	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		// Reset stops loading first, then empties and drops the cached map, so the next start runs
		// a fresh load.
		if(cachedResult != null){
			clearMapResult(cachedResult);
			cachedResult = null;
		}
	}
	
	private void clearMapResult(Object data){
		// Clears only Map instances; null and other objects are left alone.
		if(data != null && data instanceof Map<?, ?>){
			((Map<?, ?>)data).clear();
		}
	}
	
	/**
	 * The application context is passed up to the loader base class; the request's url, method,
	 * headers and query params are kept for loading.
	 */
	protected WorkflowItemLoader(String url, HttpAsyncLoader.HttpMethod requestMethod, Map<String, String> headers, Map<String, Object> queryParams){
		super(MoaApplication.getInstance2());
		this.url = url;
		this.requestMethod = requestMethod;
		this.headers = headers;
		this.queryParams = queryParams;
	}
}
