package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 更改合同自定义设置的结构体
 *
 */
public final class PB_ContractCustomSettingUpdateReq extends Message {
    // 自定字段设置列表
    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_ContractCustomProperty> custom_propertys;
}
