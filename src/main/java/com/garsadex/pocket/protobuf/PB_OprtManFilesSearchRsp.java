package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

/**搜索客户文件
*2.带上领域与客户id
*/
public final class PB_OprtManFilesSearchRsp extends Message {
	
	/**返回码 \./protoc-gen-java/Errno*/
    @ProtoField(tag = 1, type = INT32)
    public Integer result;
    
    /**带领域客户的名称*/
    @ProtoField(label = REPEATED, tag = 2)
    public List<PB_OprtManDomainDocInfo> dom_info;
    
    /**查到的文件总数量*/
    @ProtoField(tag = 3, type = INT32)
    public Integer total_count;
}
