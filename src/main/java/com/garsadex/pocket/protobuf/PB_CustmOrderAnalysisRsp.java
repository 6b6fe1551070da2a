/*
 * Reply to order analysis: result is 0 or -1, and order_analysis holds a single PB_CustmOaList
 * with per-substat money.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmOrderAnalysisRsp extends Message {
    /**
     * 订单分析结果
     */
    @ProtoField(tag = 2)
    public PB_CustmOaList order_analysis;
    /**
     * '0：成功',
     * '-1：失败',
     */
    @ProtoField(tag = 1,type = Datatype.INT32)
    public Integer result;

}
