/*
 * Wire protobuf response with an INT32 result, a nested PB_PwRecord r_bs, a nested PB_PwList
 * b_list and a repeated list of PB_PwShiftRecord messages.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwUserGetDetailListRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_PwRecord r_bs;

    @ProtoField(tag = 3)
    public PB_PwList b_list;

    @ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_PwShiftRecord> r_sfs;

}
