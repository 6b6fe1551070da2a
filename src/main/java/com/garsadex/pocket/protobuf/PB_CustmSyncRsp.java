/*
 * Wire protobuf response combining an INT32 result code, a repeated INT32 nillables list with its
 * INT64 nillversion, a PB_CustmAttrsDoc and a PB_CustmTypeDoc.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmSyncRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Datatype.INT32, label = Label.REPEATED)
    public List<Integer> nillables;

    /**
     * Shares its name and INT64 type with PB_CustmSyncReq's tag 1 field.
     */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long nillversion;

    @ProtoField(tag = 4)
    public PB_CustmAttrsDoc attributes;

    @ProtoField(tag = 5)
    public PB_CustmTypeDoc ctypes;
}
