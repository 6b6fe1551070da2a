/*
 * Response to a create call: a result code, the assigned id, creation time, version, any
 * conflicting sales chances and a creation limit count.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * create_time counts seconds, so multiply by 1000 before passing it to APIs that take
 * milliseconds; for example, 60 s becomes 60000 ms.
 */
public final class PB_ScCreateRsp extends Message {

    /**
     * 错误码
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 分配的销售机会id
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long scid;

    /**
     * 创建时间，单位为秒
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long create_time;

    /**
     * 销售机会的版本号
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long version;

    /**
     * 冲突的销售机会信息
     */
    @ProtoField(tag = 5, label = Message.Label.REPEATED)
    public List<PB_SalesChance> conflict_scs;

    /**
     * 限制创建个数返回给客户端产生提示
     */
    @ProtoField(tag = 6, type = Message.Datatype.INT32)
    public Integer limit_count;

}
