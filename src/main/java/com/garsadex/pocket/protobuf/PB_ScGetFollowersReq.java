/*
 * Request for the members following one sales chance, identified by scid, with did carrying a
 * member id.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScGetFollowersReq extends Message {

    /**
     * 成员id
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;

    /**
     * 销售机id
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long scid;

}
