/*
 * Wire request naming a base setting by b_id and one of its records by r_b_id for deletion.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwBaseRecordDeleteReq extends Message{
    
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long b_id;
    
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long r_b_id;

}
