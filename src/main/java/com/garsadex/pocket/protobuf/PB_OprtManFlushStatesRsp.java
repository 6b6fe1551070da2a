package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

/**非关注的人增量拉取无状态消息*/
public final class PB_OprtManFlushStatesRsp extends Message {
	
	/**返回码 \./protoc-gen-java/Errno*/
    @ProtoField(tag = 1, type = INT32)
    public Integer result;
    
    /**领域客户文件信息,在有新状态的增量消息没有时有效*/
    @ProtoField(label = REPEATED, tag = 2)
    public List<PB_OprtManDocInfo> doc_info;
    
    /**下次请求的起始hash，在有新状态的增量消息没有时有效*/
    @ProtoField(tag = 3, type = STRING)
    public String next_hash;
    
    /**总数量*/
    @ProtoField(tag = 4, type = INT32)
    public Integer total_count;
    
}
