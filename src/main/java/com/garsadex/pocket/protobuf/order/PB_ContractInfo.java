/*
 * Wraps a contract to modify together with flags that mark which fields to edit. There is one BOOL
 * for each built-in field named in PB_CONTRACT_PROPERTY_ID, and property_id lists the custom
 * properties involved as INT64 ids. The new values travel in contract.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ContractInfo extends Message {
    // 编辑启用标识
    @ProtoField(tag = 1, type = Datatype.BOOL)
    public Boolean title;
    @ProtoField(tag = 2, type = Datatype.BOOL)
    public Boolean serial_number;
    @ProtoField(tag = 3, type = Datatype.BOOL)
    public Boolean start_time;
    @ProtoField(tag = 4, type = Datatype.BOOL)
    public Boolean end_time;
    @ProtoField(tag = 5, type = Datatype.BOOL)
    public Boolean remark;
    @ProtoField(tag = 6, type = Datatype.BOOL)
    public Boolean picture;
    // 自定义字段
    @ProtoField(tag = 7, label = Label.REPEATED, type = Datatype.INT64)
    public List<Long> property_id;
    @ProtoField(tag = 8)
    public PB_Contract contract;
}
