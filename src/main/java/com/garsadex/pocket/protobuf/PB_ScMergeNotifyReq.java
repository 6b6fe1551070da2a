/*
 * Notification request sent when one customer is merged into another, naming the acting member and
 * the source and destination customer ids.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScMergeNotifyReq extends Message {
    /**
     * 操作人id
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;

    /**
     * 原客户id
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long src_cid;

    /**
     * 目的客户Id
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long dest_cid;

}
