package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 创建短信和删除短信的请求消息
 * 
 */
public class PB_SdRemindSaveMsgReq extends Message{
    /**
     * 新建短信息
     */
    @ProtoField(tag = 1)
    public PB_SdRemindMsg msg_info;

}
