/*
 * Wire request pairing one company id with a repeated list of 64-bit member ids; an empty list
 * encodes no entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwAddPersonPermitReq extends Message{
    
    /** 公司id*/
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;
    
    /** 新成员id数组*/
    @ProtoField(tag = 2, type = Datatype.INT64, label=Label.REPEATED)
    public List<Long> bids;
    
}
