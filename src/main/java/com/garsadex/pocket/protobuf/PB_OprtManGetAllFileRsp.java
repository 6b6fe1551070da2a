package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

/**获取客户文件*/
public final class PB_OprtManGetAllFileRsp extends Message {
	
	/**返回码 \./protoc-gen-java/Errno*/
    @ProtoField(tag = 1, type = INT32)
    public Integer result;
    
    /**领域客户文件信息*/
    @ProtoField(label = REPEATED, tag = 2)
    public List<PB_OprtManDomainDocInfo> dom_info;
    
    /**查到的领域客户文件总数量*/
    @ProtoField(tag = 4, type = INT32)
    public Integer total_count;
    
}
