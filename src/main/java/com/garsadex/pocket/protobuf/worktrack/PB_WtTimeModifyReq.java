/*
 * Request wrapping one PB_WtTime, the same payload PB_WtTimeCreateReq sends.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtTimeModifyReq extends Message {

    @ProtoField(tag = 1)
    public PB_WtTime time;

}
