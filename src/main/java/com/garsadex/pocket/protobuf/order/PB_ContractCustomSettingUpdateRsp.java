package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 返回更改合同自定义设置结果的结构体
 *
 */
public final class PB_ContractCustomSettingUpdateRsp extends Message {
    // 结果码
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    // 自定字段设置列表
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_ContractCustomProperty> custom_propertys;
    // 版本号
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer verison;
}
