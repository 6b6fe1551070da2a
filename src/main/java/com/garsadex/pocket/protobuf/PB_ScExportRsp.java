/*
 * Response to an export: a result code, the page of matching sales chances and the total number
 * matched, which can exceed the page size.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScExportRsp extends Message{

    /**
     * 错误码
     */
    @ProtoField(tag = 1,type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 销售机会
     */
    @ProtoField(tag = 2,label = Message.Label.REPEATED)
    public List<PB_SalesChance> sc_infos;

    /**
     * 查询到的销售机会总数
     */
    @ProtoField(tag = 3,type = Message.Datatype.INT32)
    public Integer total;

}
