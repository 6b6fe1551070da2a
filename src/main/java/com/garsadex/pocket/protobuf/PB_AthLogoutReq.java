package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * <pre>
 * 请求登出
 * </pre>
 */
public final class PB_AthLogoutReq extends Message {

    /**
     * <pre>
     *用户登录名
     * </pre>
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String login_account;

    /**
     * <pre>
     *设备类型，参见enmu CDT_TYPE
     * </pre>
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer cdt;

    /**
     * <pre>
     *设备did，只做记录判断
     * </pre>
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long did;
}
