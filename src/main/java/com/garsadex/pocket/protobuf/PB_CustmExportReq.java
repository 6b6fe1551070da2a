/*
 * Requests customers for export, carrying a PB_CustmFilter condition and two integer paging
 * values, skip and count.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class PB_CustmExportReq extends Message {

    /**
     * Optional; when null the condition is left out of the encoding.
     */
    @ProtoField(tag = 1)
    public PB_CustmFilter cond;

    @ProtoField(tag = 2, type = INT32)
    public Integer skip;

    @ProtoField(tag = 3, type = INT32)
    public Integer count;
}
