/*
 * Asks for customer-module counts; type is a plain int32, so callers send a PB_LookType wire
 * value, 0 for followed or 1 for permitted customers.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

/**
 * PB_CustmCrmModuleReq
 * 客户模块crm数量拉取请求：
 * message PB_CustmCrmModuleReq
 * {
 * optional int32 type =1;//拉取类型，见PB_CustmCrmModuleRspType
 * }
 */
public final class PB_CustmCrmModuleReq extends Message {

    /*
    * 拉取类型，见PB_CustmCrmModuleRspType定义中**/
    @ProtoField(tag = 1, type = INT32)
    public Integer type;
    //拉取类型，见PB_CustmCrmModuleRspType定义
    public enum PB_LookType
    {
        @ProtoEnum(0)
        FOLLOWED, // 只看我关注的
        @ProtoEnum(1)
        PERMITED, // 只看我能看的
        ;
    }
}
