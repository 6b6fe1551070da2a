/*
 * Wire protobuf message with a required int64 nid and three optional Boolean flags.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetFeedbackDetailReq extends Message {
    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long nid;


    /**
     * Tags jump from 1 to 11; tags 2 to 10 belong to no field, so any of them that is received is
     * skipped as unknown.
     */
    @ProtoField(tag = 11, type = Datatype.BOOL)
    public Boolean get_answer;

    @ProtoField(tag = 12, type = Datatype.BOOL)
    public Boolean get_unanswer;

    @ProtoField(tag = 13, type = Datatype.BOOL)
    public Boolean get_obstain;

}
