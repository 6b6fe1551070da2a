/*
 * List request giving did and pid, the paging fields count, skip and start_id, a sort_type and a
 * ticket string. Every field is optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SalaryDetailGetListReq extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer skip;

    /**
     * Declared INT32 rather than ENUM, so Wire does no enum mapping here and any int value passes
     * through as is.
     */
    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public Integer sort_type;

    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String ticket;

    @ProtoField(tag = 7, type = Message.Datatype.INT64)
    public Long start_id;
}
