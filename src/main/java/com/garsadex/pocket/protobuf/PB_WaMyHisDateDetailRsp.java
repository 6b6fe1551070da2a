/*
 * Wire response carrying a result code, an optional PB_WaDateRecord and a repeated list of
 * PB_WaPersonSignDetail entries for that record.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaMyHisDateDetailRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_WaDateRecord date_record;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_WaPersonSignDetail> details;
}
