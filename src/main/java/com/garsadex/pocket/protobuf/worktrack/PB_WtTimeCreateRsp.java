/*
 * Reply to PB_WtTimeCreateReq holding an INT32 result code and one PB_WtTime.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtTimeCreateRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_WtTime time;

}
