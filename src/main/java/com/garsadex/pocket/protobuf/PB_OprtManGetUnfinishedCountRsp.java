package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

/**app取未完成（导入中 导入完成待确认）个数的消息*/
public final class PB_OprtManGetUnfinishedCountRsp extends Message {
	
	/**返回码 \./protoc-gen-java/Errno*/
    @ProtoField(tag = 1, type = INT32)
    public Integer result;
    
    /**个数*/
    @ProtoField(tag = 2, type = INT32)
    public Integer count;

}
