/*
 * Wire response holding the integer result of adding members, under field tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwAddPersonPermitRsp extends Message{

    /** 返回结果*/
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
}
