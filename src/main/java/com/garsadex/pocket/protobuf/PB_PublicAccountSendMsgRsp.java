/*
 * Wire response carrying the integer result of a public-account message send under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PublicAccountSendMsgRsp extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
}
