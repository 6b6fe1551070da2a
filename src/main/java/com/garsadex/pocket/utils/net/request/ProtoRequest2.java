package com.garsadex.pocket.utils.net.request;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.log.AppLogger;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * 一次远程调用: 子类给出请求消息并处理应答, send 在调用线程上同步发送 (RequestSender).
 *
 * Request hook: buildRequest, or getBytes for a raw (e.g. JSON) body. Response hooks:
 * parseResponse(stream, callback) for the raw body, or the typed onResponse(T), given the body
 * parsed as T (T read from the generic superclass). The typed default reports a negative result
 * as an error and delivers the rest.
 * A transport status other than 0 goes to the callback as the error code.
 */
public abstract class ProtoRequest2<T extends Message> {

    private static final String TAG = "ProtoRequest2";
    private static final int DEFAULT_TIMEOUT = 30;

    /** serverFlag of the request: 0 protobuf, 8 JSON. */
    private short serverFlag = 0;
    /** The callback of the send in progress, for the typed hooks' default. */
    private Callback pendingCallback;

    // ---- request hooks ----

    public Message buildRequest() {
        return null;
    }

    public byte[] getBytes() {
        Message message = buildRequest();
        return message == null ? new byte[0] : message.toByteArray();
    }

    /** False when the answer carries nothing to handle. */
    public boolean needResponse() {
        return true;
    }

    // ---- response hooks ----

    public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
        Class<T> type = responseType();
        if (type == null) {
            CallbackUtils.successCallback(callback);
            return;
        }
        onResponse(new Wire().parseFrom(in, type));
    }

    /** Default: null is error 10, a negative result is that error, anything else is the data. */
    public void onResponse(T response) throws IOException {
        Callback callback = pendingCallback;
        if (response == null) {
            CallbackUtils.errorCallback(callback, 10);
            return;
        }
        Integer result = resultOf(response);
        if (result != null && result < 0) {
            CallbackUtils.errorCallback(callback, result);
        } else {
            CallbackUtils.successCallback(callback, response);
        }
    }

    // ---- sending ----

    public void send(short serverType, int operCode, Callback callback) {
        send(serverType, operCode, callback, 0);
    }

    /** Sends on the calling thread; a failed transport call is tried again up to retries times. */
    public void send(short serverType, int operCode, Callback callback, int retries) {
        byte[] body;
        try {
            body = getBytes();
        } catch (RuntimeException e) {
            AppLogger.logException(TAG, e);
            CallbackUtils.exceptionCallback(callback);
            return;
        }
        MoaResult result = new MoaResult();
        int status = RequestSender.sendInternal(serverType, operCode, serverFlag, body == null ? new byte[0] : body,
                result, DEFAULT_TIMEOUT);
        for (int i = 0; status != 0 && i < retries; i++) {
            result = new MoaResult();
            status = RequestSender.sendInternal(serverType, operCode, serverFlag, body == null ? new byte[0] : body,
                    result, DEFAULT_TIMEOUT);
        }
        if (status != 0) {
            CallbackUtils.errorCallback(callback, status);
            return;
        }
        if (!needResponse()) {
            CallbackUtils.successCallback(callback);
            return;
        }
        if (result.objectBytes == null) {
            CallbackUtils.errorCallback(callback, 10);
            return;
        }
        pendingCallback = callback;
        try {
            parseResponse(result.objectBytes, callback);
        } catch (IOException e) {
            AppLogger.logException(TAG, e);
            CallbackUtils.ioErrorCallback(callback);
        } catch (RuntimeException e) {
            AppLogger.logException(TAG, e);
            CallbackUtils.exceptionCallback(callback);
        } finally {
            pendingCallback = null;
        }
    }

    /** serverFlag for the body: 8 marks JSON. */
    public void setDataType(short flag) {
        serverFlag = flag;
    }

    /** T as the subclass gives it, or null for a raw or unresolved use. */
    @SuppressWarnings("unchecked")
    private Class<T> responseType() {
        Map<TypeVariable<?>, Type> bound = new HashMap<TypeVariable<?>, Type>();
        Class<?> c = getClass();
        while (c != null && c != ProtoRequest2.class) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                ParameterizedType p = (ParameterizedType) sup;
                Class<?> raw = (Class<?>) p.getRawType();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                Type[] args = p.getActualTypeArguments();
                for (int i = 0; i < vars.length; i++) {
                    Type a = args[i];
                    bound.put(vars[i], a instanceof TypeVariable && bound.containsKey(a) ? bound.get(a) : a);
                }
            }
            c = c.getSuperclass();
        }
        Type t = bound.get(ProtoRequest2.class.getTypeParameters()[0]);
        if (t instanceof ParameterizedType) {
            t = ((ParameterizedType) t).getRawType();
        }
        if (t instanceof Class && Message.class.isAssignableFrom((Class<?>) t) && t != Message.class) {
            return (Class<T>) t;
        }
        return null;
    }

    private static Integer resultOf(Message response) {
        try {
            Field f = response.getClass().getField("result");
            Object v = f.get(response);
            return v instanceof Integer ? (Integer) v : null;
        } catch (NoSuchFieldException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
