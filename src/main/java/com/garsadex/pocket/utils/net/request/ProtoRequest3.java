/*
 * Sends a request whose message already exists: the constructor stores the given message, and
 * buildRequest returns that same object on every call.
 */
package com.garsadex.pocket.utils.net.request;

import com.garsadex.pocket.common.callback.Callback;
import com.squareup.wire.Message;

/**
 * 以现成请求消息发送的远程调用: 应答按 T 解析, 负的 result 作为错误回调, 其余作为数据回调.
 */
public abstract class ProtoRequest3<T extends Message> extends ProtoRequest2<T> {

    private final Message request;

    public ProtoRequest3(Message request, Callback callback) {
        this.request = request;
    }

    @Override
    public Message buildRequest() {
        return request;
    }
}
