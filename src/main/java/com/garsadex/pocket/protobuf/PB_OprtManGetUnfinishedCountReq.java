package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

/**app取未完成（导入中 导入完成待确认）个数的消息*/
public final class PB_OprtManGetUnfinishedCountReq extends Message {
	
	/**领域id*/
    @ProtoField(tag = 1, type = INT64)
    public Long did;
    
    /**客户ID*/
    @ProtoField(tag = 2, type = INT64)
    public Long pid;

    /**状态 IMT_IMPORT or IMT_WAITCOMFIRM*/
    @ProtoField(tag = 3, type = INT64)
    public Long type; 
}
