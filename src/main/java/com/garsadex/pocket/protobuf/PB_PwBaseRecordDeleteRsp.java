/*
 * Wire response with the integer result of deleting a base-setting record.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwBaseRecordDeleteRsp extends Message{
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
}
