/*
 * Wire protobuf response pairing an INT32 result and flag with a repeated list of PB_PwShift
 * messages, sfs, under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwShiftGetListRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_PwShift> sfs;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer flag;

}
