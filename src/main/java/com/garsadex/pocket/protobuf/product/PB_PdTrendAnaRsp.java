/*
 * Wire response that pairs an int32 result code at tag 1 with a repeated list of
 * PB_PdTrendAnaResult records at tag 2.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 趋势分析 <br>
 * 获取新品趋势分析记录时的响应<br>
 */
public final class PB_PdTrendAnaRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_PdTrendAnaResult> trend_anas;

}
