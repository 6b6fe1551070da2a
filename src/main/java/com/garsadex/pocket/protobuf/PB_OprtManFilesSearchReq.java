package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;

/**搜索客户文件*/
public final class PB_OprtManFilesSearchReq extends Message {
	
	/**领域id*/
    @ProtoField(tag = 1, type = INT64)
    public Long did;
    
    /**类型*/
    @ProtoField(tag = 2, type = INT32)
    public Integer type; 
    
    /**开始位置*/
    @ProtoField(tag = 3, type = INT32)
    public Integer start_pos; 
    
    /**数量*/
    @ProtoField(tag = 4, type = INT32)
    public Integer count;
    
    
}
