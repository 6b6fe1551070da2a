/*
 * Sends one protobuf request and routes the typed reply to the caller. Setters are chained to
 * supply a fixed request or a provider, a command code with a timeout and reply class, and
 * optional error listeners and result processors. execute or executeAsync then stores the caller's
 * Callback in a field. The request is sent through ProtoRequest2, and the reply is parsed with
 * Wire into responseClass. Every outcome ends in notifyError or notifySuccess. setCommand and a
 * request source must be set before dispatch, or the request is built from a missing source or
 * parsed into a null class.
 */
package com.garsadex.pocket.common.service.net;

import android.util.Log;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络接口任务
 */
public class NetTask<REQ extends Message, RSP extends Message> {

    // TAG
    private String tag;

    // 请求目标类型
    private Class<RSP> responseClass;

    // 命令字
    private short cmdCode;

    // 请求的超时时间
    private int timeoutMs;

    // 请求提供者
    private RequestProvider<REQ> requestProvider;

    // 请求
    private REQ request;

    // 错误监听器
    private List<ErrorListener<RSP>> errorListeners = new ArrayList<ErrorListener<RSP>>();

    // 结果处理器
    private List<ResultProcessor<RSP>> resultProcessors = new ArrayList<ResultProcessor<RSP>>();

    // 回调外部
    private Callback callback;

    /**
     * The tag only prefixes log lines; no command or request is set yet.
     */
    public NetTask(String tag) {
        this.tag = tag;
    }

    /**
     * 设置请求构建
     */
    public NetTask<REQ, RSP> setRequestProvider(RequestProvider<REQ> provider) {
        // A null provider is ignored and any earlier provider is kept. A fixed request set with
        // setRequest still wins over it.
        if (provider != null) {
            this.requestProvider = provider;
        }
        return this;
    }

    /**
     * 设置请求
     */
    public NetTask<REQ, RSP> setRequest(REQ msg) {
        // A null message keeps the earlier request; once set, the request cannot be cleared back
        // to null through this method.
        if (msg != null) {
            this.request = msg;
        }

        return this;
    }

    /**
     * 设置命令
     */
    public NetTask<REQ, RSP> setCommand(short cmd, int timeMs, Class<RSP> responseClass) {
        // cmdCode and timeoutMs are handed unchanged to ProtoRequest2.send, and responseClass
        // tells Wire which message type to parse the reply bytes into.
        this.cmdCode = cmd;
        this.timeoutMs = timeMs;
        this.responseClass = responseClass;

        return this;
    }

    /**
     * 添加错误监听器
     */
    public NetTask<REQ, RSP> addErrorListener(ErrorListener<RSP> listener) {
        if (listener != null) {
            this.errorListeners.add(listener);
        }

        return this;
    }

    /**
     * 添加结果处理器
     */
    public NetTask<REQ, RSP> addResultProcessor(ResultProcessor<RSP> processor) {
        if (processor != null) {
            this.resultProcessors.add(processor);
        }

        return this;
    }

    /**
     * 执行网络调用
     */
    public void execute(Callback callback) {
        // Runs the whole request on the calling thread; the callback may be invoked before this
        // returns, or later from the reply handler.
        dispatch(callback, false);
    }

    /**
     * 异步执行网络调用
     */
    public void executeAsync(Callback callback) {
        dispatch(callback, true);
    }

    /**
     * 调用网路接口
     */
    public void dispatch(Callback callback, boolean isAsync) {
        // Stored in a field rather than passed along because notifyError and notifySuccess read
        // it, including from the reply handler. A second dispatch on the same task replaces the
        // callback that earlier replies will reach.
        this.callback = callback;

        if (isAsync) {
            // Any exception thrown while building or sending is logged and turned into error code
            // 15 on the same notify path, so the caller still gets an error callback.
            BackgroundTask bgTask = new BackgroundTask() {
                @Override
                public void run() {
                    try {
                        doRequest();
                    } catch (Exception e) {
                        AppLogger.error("NetTask", Log.getStackTraceString(e));
                        onError(15);
                    }
                }
            };
            bgTask.execute();
        } else {
            try {
                doRequest();
            } catch (Exception e) {
                AppLogger.error("NetTask", Log.getStackTraceString(e));
                onError(15);
            }
        }
    }

    /**
     * 执行网络请求
     */
    private void doRequest() {
        AppLogger.info("NetTask", tag + " 网络接口调用");

        // With neither a request nor a provider, the caller gets ErrorCodes.REQUEST_NULL and
        // nothing is sent.
        REQ requestMessage = buildRequest();
        if (requestMessage == null) {
            onError(ErrorCodes.REQUEST_NULL);
            return;
        }

        // This callback is what ProtoRequest2 reports through. Its ret.data is cast to RSP
        // unchecked, and ret.error decides between the error and success paths.
        sendRequest(requestMessage, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> ret) {
                if (ret.error) {
                    notifyError(ret.errorCode, (RSP) ret.data);
                } else {
                    notifySuccess((RSP) ret.data);
                }
            }
        });
    }

    /**
     * 构建请求
     */
    private REQ buildRequest() {
        REQ result = null;

        // The fixed request takes precedence. Otherwise the provider is asked anew on each
        // dispatch, so it can build fresh content every time.
        if (this.request != null) {
            result = request;
        } else if (requestProvider != null) {
            result = requestProvider.provide();
        }

        return result;
    }

    /**
     * 发送请求
     */
    private void sendRequest(final REQ requestMessage, Callback callback) {
        ProtoRequest2<RSP> responseHandler = new ProtoRequest2<RSP>() {
            @Override
            public Message buildRequest() {
                return (Message) requestMessage;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
                // Reply bytes are decoded into responseClass. A reply type with a public field
                // named "result" has it read by reflection as a status code.
                RSP response = new Wire().parseFrom(in, responseClass);
                if (response != null) {
                    Field result = null;
                    try {
                        // getField sees public fields only, inherited ones included. A missing
                        // field is logged and treated as success below.
                        result = response.getClass().getField("result");
                    } catch (NoSuchFieldException e) {
                        AppLogger.error("NetTask", Log.getStackTraceString(e));
                    }

                    try {
                        if (result != null) {
                            Integer code = (Integer) result.get(response);
                            // A null or zero code means success. For example, result 0 calls
                            // notifySuccess(response), while result 3 calls notifyError(3,
                            // response) with the parsed reply attached.
                            if (code != null && code != 0) {
                                notifyError(code, response);
                            } else {
                                notifySuccess(response);
                            }
                        } else {
                            notifySuccess(response);
                        }
                    } catch (Exception e) {
                        // An exception here, such as a "result" field that is not an Integer or
                        // one thrown by a listener or processor, is only logged, so no notify
                        // method completes for this reply.
                        AppLogger.error("NetTask", Log.getStackTraceString(e));
                    }

                } else {
                    // A null parse result is reported as error code 10 with no data.
                    onError(10);
                }
            }
        };

        responseHandler.send(cmdCode, timeoutMs, callback);
    }

    /**
     * 处理错误
     */
    private void onError(int errorCode) {
        // Used for failures that have no parsed reply, so listeners and the callback get null
        // data.
        notifyError(errorCode, null);
    }

    /**
     * 通知错误
     */
    private void notifyError(int errorCode, RSP data) {
        AppLogger.info("NetTask", tag + " 网络接口返回错误, 错误码为：" + errorCode + " 信息为 " + data);

        // Registered listeners replace the default delivery. Each one gets the code, the data and
        // the caller's callback, and decides itself whether to forward them.
        if (this.errorListeners != null && !this.errorListeners.isEmpty()) {
            for (ErrorListener<RSP> l : errorListeners) {
                l.onError(errorCode, data, callback);
            }
        } else {
            // With no listeners and a null callback, the error is only logged.
            if (callback != null) {
                Callback.CallbackInfo<RSP> ret = new Callback.CallbackInfo<RSP>();
                ret.data = data;
                ret.errorCode = errorCode;
                ret.error = true;
                callback.deliver(ret);
            }
        }
    }

    /**
     * 通知成功
     */
    private void notifySuccess(RSP data) {
        AppLogger.info("NetTask", tag + " 网络接口返回成功 " + data);

        // Processors form a chain: each gets the previous processor's return value, null for the
        // first. The last return value is dropped, so a processor must deliver to the callback
        // itself.
        if (this.resultProcessors != null && !this.resultProcessors.isEmpty()) {
            Object result = null;
            for (ResultProcessor<RSP> l : resultProcessors) {
                result = l.process(data, result, callback);
            }
        } else {
            if (callback != null) {
                // Default success delivery when no processors are registered.
                CallbackUtils.successCallback(callback, data);
            }
        }
    }

    /**
     * 请求构建提供者
     *
     * @param <REP>
     */
    public static interface RequestProvider<REP> {
        /**
         * Called at send time, only when no fixed request was set.
         */
        public REP provide();
    }

    /**
     * 错误监听器
     */
    public static interface ErrorListener<RSP> {
        /**
         * 处理错误
         */
        public void onError(Integer errorCode, RSP response, Callback callback);
    }

    /**
     * 结果处理器
     */
    public static interface ResultProcessor<RSP> {
        /**
         * lastResult is the previous processor's return value, or null for the first in the chain.
         */
        public Object process(RSP response, Object lastResult, Callback callback);
    }
}
