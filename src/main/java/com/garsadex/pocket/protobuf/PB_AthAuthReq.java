package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * <pre>
 * 请求登录
 * </pre>
 */
public final class PB_AthAuthReq extends Message {

    /**
     * <pre>
     *did
     * </pre>
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long did;

    /**
     * <pre>
     *用户登录名
     * </pre>
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String login_account;

    /**
     * <pre>
     *用AES加密的数据, 详见PB_AthAuthCryptData
     * </pre>
     */
    @ProtoField(tag = 3, type = Message.Datatype.BYTES)
    public ByteString encrypt_data;
}
