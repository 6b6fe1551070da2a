/*
 * Response that returns an int32 result code and a repeated list of PB_Customer records under tag
 * 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ExportCustomerRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_Customer> custms;
}
