/*
 * Builds a CallbackInfo for each kind of outcome and passes it to a Callback. It also fills a
 * SendingInfo for a SendingListener, or marks an OnReturnResultWithCode in place. Nothing is
 * delivered when the receiver is null. Success helpers set data or dataList. Each named error
 * helper sets error and one fixed ErrorCodes value. handleResp chooses between success and error
 * from the response's public result field.
 */
package com.garsadex.pocket.common.callback;

import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.common.config.ErrorCodes;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 回调工具: 组装 CallbackInfo 并交给回调. 回调为 null 时什么都不做.
 */
public class CallbackUtils {

    // ---- 成功 ----

    /** Success with one result. */
    public static <T> void successCallback(Callback callback, T data) {
        // Only data is set here. A List whose compile-time type is List picks the overload below
        // instead, so it lands in dataList.
        CallbackInfo<T> info = new CallbackInfo<T>();
        info.data = data;
        deliverInfo(callback, info);
    }

    /** Success with a list of results. */
    public static <T> void successCallback(Callback callback, List<T> dataList) {
        // Java picks this overload over the single-value one whenever the argument's static type
        // is a List.
        CallbackInfo<T> info = new CallbackInfo<T>();
        info.dataList = dataList;
        deliverInfo(callback, info);
    }

    /** Success with no result. */
    public static void successCallback(Callback callback) {
        deliverInfo(callback, new CallbackInfo<Object>());
    }

    /**
     * A server response: null is error 10, a negative "result" field is that error, anything
     * else is delivered as the data.
     */
    public static <T> void handleResp(Callback callback, T response) {
        // A null response gives EMPTY_RESULT (10), the same code that
        // moaResultByteArrayInputStreamErrorCallback sends.
        if (response == null) {
            errorCallback(callback, ErrorCodes.EMPTY_RESULT);
            return;
        }
        // resultOf gives null when there is no public Integer-valued field named result, and null
        // counts as success below.
        Integer result = resultOf(response);
        // Example: a result of -2073 is delivered as error -2073. A result of 0, a positive result
        // or no such field delivers the whole response as data.
        if (result != null && result < 0) {
            errorCallback(callback, result.intValue());
        } else {
            // T is unbounded here, so this call binds to the single-value overload: even a List
            // response goes into data, not dataList.
            successCallback(callback, response);
        }
    }

    // ---- 失败 ----

    public static void errorCallback(Callback callback, int errorCode) {
        CallbackInfo<Object> info = new CallbackInfo<Object>();
        info.error = true;
        info.errorCode = errorCode;
        deliverInfo(callback, info);
    }

    /** A null code counts as the default error. */
    public static void errorCallback(Callback callback, Integer errorCode) {
        // Example: a null Integer is sent as 111, DEFAULT_ERROR.
        errorCallback(callback, errorCode != null ? errorCode.intValue() : ErrorCodes.DEFAULT_ERROR);
    }

    public static void errorCallback(Callback callback) {
        errorCallback(callback, ErrorCodes.DEFAULT_ERROR);
    }

    /** Marks the given info as failed with the code and delivers it. */
    public static <T> void errorCallback(Callback callback, CallbackInfo<T> info, int errorCode) {
        // A null info is replaced by a fresh one. Otherwise the caller's own info is changed in
        // place, so its data and dataList go out with the error, and it stays marked failed even
        // when callback is null.
        if (info == null) {
            info = new CallbackInfo<T>();
        }
        info.error = true;
        info.errorCode = errorCode;
        deliverInfo(callback, info);
    }

    public static <T> void errorCallback(Callback callback, CallbackInfo<T> info, Integer errorCode) {
        errorCallback(callback, info, errorCode != null ? errorCode.intValue() : ErrorCodes.DEFAULT_ERROR);
    }

    /** An exception was caught. */
    public static void exceptionCallback(Callback callback) {
        errorCallback(callback, ErrorCodes.NET_EXCEPTION);
    }

    /** The response body could not be read or parsed. */
    public static void ioErrorCallback(Callback callback) {
        errorCallback(callback, ErrorCodes.STREAM_ERROR);
    }

    /** The transport failed. */
    public static void netErrorCallback(Callback callback) {
        errorCallback(callback, ErrorCodes.NET_ERROR);
    }

    public static void jniErrorCallback(Callback callback) {
        errorCallback(callback, ErrorCodes.SERVER_NO_RESPONSE_OR_NET_ERROR);
    }

    public static void connectErrorCallback(Callback callback) {
        errorCallback(callback, ErrorCodes.NOT_CONNECTED);
    }

    /** No network (9). */
    public static void noNetErrorCallback(Callback callback) {
        errorCallback(callback, ErrorCodes.LOGIN_NO_NET);
    }

    /** No response body (10). */
    public static void moaResultByteArrayInputStreamErrorCallback(Callback callback) {
        errorCallback(callback, ErrorCodes.EMPTY_RESULT);
    }

    public static void handleError(Callback callback) {
        errorCallback(callback, ErrorCodes.JSON_TO_OBJECT_NULL);
    }

    public static void sqlExceptionErrorCallback(Callback callback) {
        errorCallback(callback, ErrorCodes.DATABASE_ERROR);
    }

    public static void invalidCallback(Callback callback) {
        errorCallback(callback, ErrorCodes.INVALID_PARAM);
    }

    // ---- SendingListener ----

    public static void errorCallback(SendingListener listener, SendingChannel channel, int errorCode) {
        // The null check lives here because a SendingInfo goes to the listener directly, not
        // through deliverInfo.
        if (listener == null) {
            return;
        }
        SendingInfo<Object> info = new SendingInfo<Object>();
        info.error = true;
        info.errorCode = errorCode;
        // The channel passed in rides on the info, so the listener can see which SendingChannel
        // failed.
        info.channel = channel;
        listener.deliver(info);
    }

    public static void ioErrorCallback(SendingListener listener, SendingChannel channel) {
        errorCallback(listener, channel, ErrorCodes.STREAM_ERROR);
    }

    public static void sqlExceptionErrorCallback(SendingListener listener, SendingChannel channel) {
        errorCallback(listener, channel, ErrorCodes.DATABASE_ERROR);
    }

    public static void networkErrorCallback(SendingListener listener, SendingChannel channel) {
        errorCallback(listener, channel, ErrorCodes.NET_ERROR);
    }

    // ---- OnReturnResultWithCode (a result filled in place) ----

    public static void setError(OnReturnResultWithCode<?> result, int errorCode) {
        // Both errorCode and code receive the same value, so a reader of either field sees the
        // failure.
        if (result != null) {
            result.error = true;
            result.errorCode = errorCode;
            result.code = errorCode;
        }
    }

    public static void setError(OnReturnResultWithCode<?> result, Integer errorCode) {
        setError(result, errorCode != null ? errorCode.intValue() : ErrorCodes.DEFAULT_ERROR);
    }

    public static void markInvalid(OnReturnResultWithCode<?> result) {
        setError(result, ErrorCodes.INVALID_PARAM);
    }

    public static void markSqlException(OnReturnResultWithCode<?> result) {
        setError(result, ErrorCodes.DATABASE_ERROR);
    }

    /**
     * Every Callback path in this class ends here, so this is the one place where a null callback
     * is skipped.
     */
    private static <T> void deliverInfo(Callback callback, CallbackInfo<T> info) {
        if (callback != null) {
            callback.deliver(info);
        }
    }

    private static Integer resultOf(Object response) {
        try {
            // getField finds only public fields, inherited ones included, so a response with a
            // non-public result field is treated as success.
            Field f = response.getClass().getField("result");
            Object v = f.get(response);
            // An int field comes back boxed as Integer and is used. A long or String result is not
            // an Integer, so it yields null and counts as success.
            return v instanceof Integer ? (Integer) v : null;
        } catch (NoSuchFieldException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
