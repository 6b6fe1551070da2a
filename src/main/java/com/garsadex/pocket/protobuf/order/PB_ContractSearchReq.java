/*
 * Searches contracts by keyword and pages by offset, through from and count, instead of by a
 * last-item cursor.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ContractSearchReq extends Message {
    // 关键词
    @ProtoField(tag = 1, type = Datatype.STRING)
    public String keyword;
    // 获取起点
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer from;
    // 获取数目
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer count;
}
