/*
 * Request for one aggregate sales chance figure across the listed member ids, with the optional
 * type choosing which figure is computed.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScCrmAnaReq extends Message {

    /**
     * 成员id列表
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> pids;

    /**
     * 统计的类型，1=销售机会总金额，2=赢单销售机会总金额,3=赢单销售机会总金额占销售机会总金额的比
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32, label = Message.Label.OPTIONAL)
    public Integer type;

}
