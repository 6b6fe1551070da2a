/*
 * Base of the web-page callers. It keeps the hosting activity, the request and one CallResult
 * built at construction; subclasses implement execute and report through the respond helpers. Each
 * helper fills fields of that same CallResult and hands it to the given ResultCallback, so
 * repeated answers reuse one object. Callers that wait for a native step register through
 * prepareEndCallback and answer in an overridden onResult.
 */
package com.garsadex.pocket.webapp.caller;

import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.Caller;
import com.garsadex.pocket.webapp.CallResult;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

import org.json.JSONArray;

public abstract class FetchBaseCaller implements Caller {
    private LightAppBaseActivity activity;
    private CallRequest request;
    private CallResult result;

    public FetchBaseCaller(LightAppBaseActivity activity, CallRequest request) {
        this.activity = activity;
        this.request = request;
        // buildResult is overridable and called from the constructor, so a subclass override runs
        // before that subclass's own fields are set.
        this.result = buildResult(request);
    }

    /**
     * 执行操作
     * @param ac 通过该参数反馈结果
     */
    public abstract void execute(ResultCallback ac);

    /**
     * 处理原生代码反馈过来的数据，子类可覆写此方法，处理之前先调用父类的方法
     * @param obj 反馈的数据
     */
    public void onResult(Object obj, ResultCallback ac) {

    }

    /**
     * 构造调用结果，子类可覆写此方法用来确定是回调到JS还是发送给JS事件
     * @return 调用结果
     */
    public CallResult buildResult(CallRequest request) {
        // callbackId and msgType are copied from the request. params and msg start as empty
        // strings.
        CallResult result = new CallResult();
        result.callbackId = request.callbackId;
        result.msgType = request.msgType;
        result.eventName = "event".equals(result.msgType) ? result.eventName : null;
        result.params = "";
        result.msg = "";
        return result;
    }

    protected LightAppBaseActivity getActivity() {
        return activity;
    }

    protected String getRequestData() {
        return request != null ? request.params : "";
    }

    protected void respondWithData(final String data, final ResultCallback ac) {
        respond(data, true, ac);
    }

    /**
     * isEnd false marks an intermediate answer, as FileTransferCaller sends on each successful
     * upload notification. success becomes true, while errCode and msg keep any earlier values.
     */
    protected void respond(final String data, boolean isEnd, ResultCallback ac) {
        if(result != null) {
            result.success = true;
            result.isEnd = isEnd;
            result.params = data;
        }
        if(ac != null) {
            ac.onResult(result);
        }
    }

    /**
     * 给JS发送一个事件，该事件不属于任何callback，而是主动发送给JS
     * @param data 要传送的数据
     */
    protected void respondWithEvent(final String data, String eventName, ResultCallback ac) {
        // Overwrites msgType and eventName on the shared result, so they stay changed for any
        // later answer from this caller.
        if(result != null) {
            result.success = true;
            result.isEnd = true;
            result.msgType = "event";
            result.eventName = eventName;
            result.params = data;
        }
        if(ac != null) {
            ac.onResult(result);
        }
    }

    protected void respondWithError(final String msg, ResultCallback ac) {
        respondWithCode(msg, 3, ac);
    }

    protected void respondWithCode(final String msg, int code, ResultCallback ac) {
        if(result != null) {
            result.success = false;
            try {
                // 处理换行符和双引号，否则会导致JSON解析异常
                JSONArray jo = new JSONArray().put(msg);
                String temp = jo.toString();
                // Serialising a one-element array and dropping the brackets leaves msg as a
                // quoted, escaped JSON literal: a"b becomes ["a\"b"], then "a\"b" with its quotes
                // kept.
                String errMsg = temp.substring(1, temp.length() - 1);
                result.errCode = code;
                result.msg = errMsg;
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback is also a quoted literal, an empty pair of double quotes.
                result.msg = "\"\"";
            }
        }
        if(ac != null) {
            ac.onResult(result);
        }
    }

    /**
     * 准备某个需要等待原生结果回调，再执行JS回调的操作
     * @param nct 回调类型
     * @param ac 保存起来的回调句柄
     * @param ctx 原始调用上下文
     */
    protected void prepareEndCallback(NativeCallbackType nct, ResultCallback ac, FetchBaseCaller ctx) {
        // Hands the callback and the caller to the activity under the given type before the native
        // step starts. The overload below also passes an extra object, such as PhotoSelectCaller's
        // CameraPhotoHouse.
        getActivity().setTempCallback(nct, ac, ctx);
    }

    protected void prepareEndCallback(NativeCallbackType nct, ResultCallback ac, FetchBaseCaller ctx, Object extra) {
        getActivity().setTempCallback(nct, ac, ctx, extra);
    }
}
