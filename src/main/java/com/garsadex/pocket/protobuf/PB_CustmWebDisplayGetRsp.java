/*
 * Wire protobuf response holding an INT32 result code and a STRING dis_str at tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmWebDisplayGetRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public String dis_str;
}
