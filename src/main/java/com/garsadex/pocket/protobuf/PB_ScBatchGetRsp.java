/*
 * Response to a batch get: a result code and the matching sales chances as repeated full
 * PB_SalesChance records.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScBatchGetRsp extends Message {

    /**
     * 错误码
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 查询到的销售机会
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_SalesChance> sc_infos;

}
