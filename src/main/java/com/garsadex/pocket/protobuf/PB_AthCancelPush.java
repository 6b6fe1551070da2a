package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * <pre>
 * 取消登录推送
 * </pre>
 */
public final class PB_AthCancelPush extends Message {

    /**
     * <pre>
     *设备id
     * </pre>
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;

    /**
     * <pre>
     *用户pid
     * </pre>
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;

    /**
     * <pre>
     *取消登录的原因。参见PB_AthCancelReason
     * </pre>
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer reason;

    /**
     * <pre>
     *取消登录操作的设备端类型，参见enmu CDT_TYPE
     * </pre>
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer cdt;

    /**
     * <pre>
     * 取消登录的时间，在reason=4的情况下会有用。字段嘛，强大！
     * </pre>
     */
    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long cancel_time;

    /**
     * <pre>
     *最新客户版本号
     * </pre>
     */
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String latest_client_ver;

    /**
     * <pre>
     *版本升级地址
     * </pre>
     */
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String update_url;

    /**
     * <pre>
     *版本升级信息
     * </pre>
     */
    @ProtoField(tag = 8, label = Message.Label.REPEATED, type = Message.Datatype.STRING)
    public List<String> update_info;
}
