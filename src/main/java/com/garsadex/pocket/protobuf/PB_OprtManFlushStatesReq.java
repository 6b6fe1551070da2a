package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

/**非关注的人增量拉取无状态消息*/
public final class PB_OprtManFlushStatesReq extends Message {
	
	/**领域id*/
    @ProtoField(tag = 1, type = INT64)
    public Long did;
    
    /**客户ID*/
    @ProtoField(tag = 2, type = INT64)
    public Long pid;

    /**开始hash*/
    @ProtoField(tag = 3, type = STRING)
    public String start_hash; 
    
    /**数量*/
    @ProtoField(tag = 4, type = INT32)
    public Integer count;
    
}
