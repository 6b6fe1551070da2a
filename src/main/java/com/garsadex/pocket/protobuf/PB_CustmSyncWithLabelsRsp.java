/*
 * Wire protobuf response with an INT32 result code, a PB_CustmLabelDoc at tag 2 and a
 * PB_CustmAttrsDoc at tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmSyncWithLabelsRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_CustmLabelDoc lbl_doc;

    @ProtoField(tag = 3)
    public PB_CustmAttrsDoc attr_doc;

}
