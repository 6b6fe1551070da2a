package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 修改日程信息的请求消息
 * 
 */
public final class PB_SdModifyReq extends Message {

    /**
     * 待修改的日程
     */
    @ProtoField(tag = 1)
    public PB_SdInfo sd_info;
}
