/*
 * Request wrapping one PB_WtTime; PB_WtTimeCreateRsp sends a PB_WtTime back with a result.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtTimeCreateReq extends Message {

    @ProtoField(tag = 1)
    public PB_WtTime time;

}
