/*
 * Wire request for sending a public-account message, built from ids, integer codes and a repeated
 * attachment list.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PublicAccountSendMsgReq extends Message{

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;
    
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer type;
    
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long from_id;
    
    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer push_type;
    
    /**
     * Repeated PB_Attachment list; each element is encoded as its own tag-6 entry, in list order.
     */
    @ProtoField(tag = 6, label = Label.REPEATED)
    public List<PB_Attachment> atts; 
    
    @ProtoField(tag = 7, type = Datatype.INT32)
    public Integer msg_type;
    
}
