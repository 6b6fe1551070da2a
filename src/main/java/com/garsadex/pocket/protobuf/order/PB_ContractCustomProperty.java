/*
 * Describes one custom contract property: its id and name, the system, disable and on/off flags
 * kept as INT32, its data type and sort position, and in data its value. The same type serves the
 * custom-setting get and update messages and PB_Contract.custom_propertys.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ContractCustomProperty extends Message {
    // 自定字段id
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer id;
    // 属性名称
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String property_name;
    // 是否为系统字段
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer is_system;
    // 是否禁用属性
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer disable;
    // 开启状态
    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer off_on;
    // 数据类型
    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer data_type;
    // 属性值
    @ProtoField(tag = 7, type = Datatype.STRING)
    public String data;
    // 排位字段
    @ProtoField(tag = 8, type = Datatype.INT32)
    public Integer sort_id;
}
