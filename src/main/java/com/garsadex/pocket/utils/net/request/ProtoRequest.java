/*
 * Fixes the response type to the base Message, for which ProtoRequest2 finds no typed parser, and
 * overrides parseResponse so the body is ignored.
 */
package com.garsadex.pocket.utils.net.request;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.squareup.wire.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 无类型应答的远程调用: 子类给出请求 (buildRequest, 或 getBytes/buildRequestBytes 的原始数据),
 * 需要时在 parseResponse 中自行解析应答; 不覆盖时成功即回调成功.
 */
public abstract class ProtoRequest extends ProtoRequest2<Message> {

    @Override
    public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
        CallbackUtils.successCallback(callback);
    }
}
