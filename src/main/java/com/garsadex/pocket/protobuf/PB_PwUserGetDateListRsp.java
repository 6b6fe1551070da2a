/*
 * Wire protobuf response with an INT32 result and flag around a repeated list of PB_PwRecord
 * messages, r_bss, at tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwUserGetDateListRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_PwRecord> r_bss;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer flag;

}
