/*
 * Reply to PB_WtSyncReq with a result code, a PB_WtTime, upload and frequency integers, INT64
 * times and a manager_pid.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtSyncRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_WtTime location_time;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer upload_location;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long last_location_time;
    
    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer frequency;
    
    @ProtoField(tag = 6, type = Datatype.INT64)
    public Long manager_pid;
    
    /**
     * Tag 10 follows tag 6 here, so tags 7 to 9 stay unused in this message.
     */
    @ProtoField(tag = 10, type = Datatype.INT64)
    public Long server_time;

}
