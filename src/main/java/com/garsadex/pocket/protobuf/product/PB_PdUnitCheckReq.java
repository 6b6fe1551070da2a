/*
 * Wire request carrying a single int64 unit_id at tag 1, which reads as null when unset.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 销售单位使用状态<br>
 * 对于某个单位， 查询是否有商品正在使用
 */
public final class PB_PdUnitCheckReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long unit_id;

}
