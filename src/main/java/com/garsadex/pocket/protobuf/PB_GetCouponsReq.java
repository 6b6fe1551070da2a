/*
 * Wire protobuf message with one repeated int32 field, cid_list, under tag 1; an empty list puts
 * nothing on the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetCouponsReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REPEATED)
    public List<Integer> cid_list;

}
