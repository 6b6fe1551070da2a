/*
 * Wire protobuf response with an INT32 result code, a repeated list of PB_Customer records and an
 * INT32 total, laid out like PB_CustmStoreMapSearchRsp.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmWebSearchRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Customer> custms;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer total;
}
