/*
 * Wire protobuf request carrying a single INT64 sf_id under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwShiftDeleteReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long sf_id;

}
