package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 短信提醒信息文件
 * 
 */
public class PB_SdRemindMsgDoc extends Message{
    /**
     * 版本号
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer version;

    /**
     * 多条短信息数据
     */
    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_SdRemindMsg> msg_infos;
}
