/*
 * Request carrying the local highest reminder-message version; PB_SdRemindGetMsgRsp answers with a
 * PB_SdRemindMsgDoc.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public class PB_SdRemindGetMsgReq extends Message {

    /**
     * 本地最大版本
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer version;

}
