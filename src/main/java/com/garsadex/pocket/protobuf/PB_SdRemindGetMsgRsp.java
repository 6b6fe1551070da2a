/*
 * Reply pairing a result code with one nested PB_SdRemindMsgDoc (messages plus version); msg_doc
 * stays null if absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public class PB_SdRemindGetMsgRsp extends Message {

    /**
     * 请求执行的结果，1:成功，非1:失败
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 提醒文件
     */
    @ProtoField(tag = 2)
    public PB_SdRemindMsgDoc msg_doc;

}
