/*
 * Wire response with an INT32 result, an INT32 ver and an INT64 modify_time under tags 1 to 3; all
 * are optional and null when absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;

/**
 * 修改外勤消息响应
 * 
 */
public final class PB_ModLegworkRsp extends Message {

    @ProtoField(tag = 1, type = INT32)
    public Integer result;

    @ProtoField(tag = 2, type = INT32)
    public Integer ver;

    @ProtoField(tag = 3, type = INT64)
    public Long modify_time;
}
