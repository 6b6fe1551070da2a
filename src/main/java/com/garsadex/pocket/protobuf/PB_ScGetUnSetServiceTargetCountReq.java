/*
 * Request asking how many members have no service target set for the given year.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScGetUnSetServiceTargetCountReq extends Message{

    /**
     * 年份
     */
    @ProtoField(tag = 1,type = Message.Datatype.INT32)
    public Integer year;

}
