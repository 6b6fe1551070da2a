/*
 * Request naming one INT64 id, the same type as the id of PB_WtTime.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtTimeDeleteReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long id;

}
