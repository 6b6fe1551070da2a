/*
 * Request to delete several sales chances by id, with one free-text reason string shared by the
 * whole batch.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScDeleteReq extends Message {

    /**
     * 销售机会的id
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> scids;

    /**
     * 删除原因
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String reason;

}
