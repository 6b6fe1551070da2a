/*
 * Wire protobuf message bundling a repeated list of PB_CustmTypeRecord entries at tag 1 with an
 * INT64 version at tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmTypeDoc extends Message {

    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_CustmTypeRecord> ctypes;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long version;
}
