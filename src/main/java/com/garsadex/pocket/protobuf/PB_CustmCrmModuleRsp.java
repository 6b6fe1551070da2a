package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

/**
 * message PB_CustmCrmModuleRsp
 * {
 * optional int32 result      = 1; // 表示拉取数据成功
 * optional int32 new_cnt     = 2; // 新增客户数量
 * optional int32 follow_cnt  = 3; // 跟进数量
 * }
 */
public final class PB_CustmCrmModuleRsp extends Message {

    /**
     * 表示拉取数据成功
     */
    @ProtoField(tag = 1, type = INT32)
    public Integer result;

    /**
     * 新增客户数量
     */
    @ProtoField(tag = 2, type = INT32)
    public Integer new_cnt;

    /**
     * 跟进数量
     */
    @ProtoField(tag = 3, type = INT32)
    public Integer follow_cnt;

}
