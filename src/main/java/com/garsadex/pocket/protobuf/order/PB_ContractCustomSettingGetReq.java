package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 请求合同自定义设置的结构体
 *
 */
public final class PB_ContractCustomSettingGetReq extends Message {
    // 版本号
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer verison;
}
