/*
 * Request naming one member id whose followed sales chance ids are wanted.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScGetFollowedScidsReq extends Message {


    /**
     * 成员id
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long pid;

}
