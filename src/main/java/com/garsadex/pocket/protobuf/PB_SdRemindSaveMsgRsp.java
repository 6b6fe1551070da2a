package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 提醒短信创建和删除的返回消息
 * 
 */
public class PB_SdRemindSaveMsgRsp extends Message{
    /**
     * 请求执行的结果，1:成功，非1:创建/编辑失败
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 短信版本号
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer version;

    /**
     * 新建短信的ID
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long new_id;
}
