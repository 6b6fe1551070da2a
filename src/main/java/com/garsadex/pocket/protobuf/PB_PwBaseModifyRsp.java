/*
 * Wire response returning an integer result and a version number for the modified base setting.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwBaseModifyRsp extends Message{

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer version;
    
}
