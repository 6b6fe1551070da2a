/*
 * Task lookup result: an int32 status code at tag 1, then a repeated list of full PB_Task messages
 * at tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Get Task information Response
 * 
 */
public final class PB_GetTaskRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
    /** Requested tasks */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Task> tasks;
}
