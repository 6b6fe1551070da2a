/*
 * Wire message an Android client sends to register a push channel, where push_type is a raw INT32
 * rather than the PB_AndroidPushType enum and selects which optional vendor token field should be
 * filled.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * <pre >
 * 请求注册push通道
 * </pre>
 */
public final class PB_AndroidRegInfo extends Message {

    /**
     * <pre >
     * push类型,参见PB_AndroidPushType
     * </pre>
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public Integer push_type;

    /**
     * <pre>
     * 百度推送上报的参数,除push_type为百度时可选
     * </pre>
     */
    @ProtoField(tag = 2)
    public PB_ChannelInfo baidu_channel;

    /**
     * <pre>
     * 小米push_type为小米时必须
     * </pre>
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String xiaomi_reg_id;

    /**
     * <pre >
     * 华为推送专用,push_type为华为推送时必须
     * </pre>
     */
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String huawei_device_token;

    /**
     * Meizu push id string at tag 5; this is the vendor field alongside ANDROID_PUSH_TYPE_MEIZU,
     * value 4.
     */
    @ProtoField(tag = 5,type = Message.Datatype.STRING)
    public String meizu_push_id;
}
