/*
 * List response with a result code, the total matching count and two delta lists: dels carries
 * only int64 ids, while updates carries full PB_SalesChance records.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScGetListRsp extends Message {

    /**
     * 错误码：result为AttendanceRsp.PC_CODE_OK时表示成功
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 查询总的销售机会个数
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer total;

    /**
     * 已删除的销售机会id
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> dels;

    /**
     * 有变化的销售机会
     */
    @ProtoField(tag = 4, label = Message.Label.REPEATED)
    public List<PB_SalesChance> updates;

}
