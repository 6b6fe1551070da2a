/*
 * Wire protobuf response pairing an INT32 result with a repeated list of PB_PwShiftRecord
 * messages, r_sfs.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwUserGetShiftRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_PwShiftRecord> r_sfs;

}
