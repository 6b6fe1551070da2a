/*
 * Wire protobuf request carrying a repeated list of int64 ids; an empty list puts nothing for that
 * tag on the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CDGetGroupsDetailReq extends Message {

    @ProtoField(label = Label.REPEATED, tag = 1, type = Datatype.INT64)
    public List<Long> ids;

}
