/*
 * Reply holding the result code and the page of customers; the customers field is declared first
 * but uses tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmStatGetListRsp extends Message {
    
    @ProtoField(label = Label.REPEATED, tag = 2)
    public List<PB_Customer>        custms;
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer                          result;
    
}
