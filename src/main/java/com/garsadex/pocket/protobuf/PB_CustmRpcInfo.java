/*
 * One customer's row in the RPC reply: cid, lftime, update_time and name.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmRpcInfo extends Message {
    
    @ProtoField(tag = 1,type = Datatype.INT64)
    public Long cid;
    
    /**
     * Tag 3, declared before tag 2. Pairs with the CUSTM_LAST_LFTIME request type.
     */
    @ProtoField(tag = 3,type = Datatype.INT64)
    public Long lftime;
    
    /**
     * Pairs with the CUSTM_UPDATE_TIME request type.
     */
    @ProtoField(tag = 2,type = Datatype.INT64)
    public Long update_time;
    
    @ProtoField(tag = 4,type = Datatype.STRING)
    public String name;
}
