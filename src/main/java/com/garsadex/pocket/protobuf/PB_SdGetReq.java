package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取日程信息的请求消息
 * 
 */
public final class PB_SdGetReq extends Message {

    /**
     * 待获取的旧的日程ID的列表
     * @optional
     */
    @ProtoField(tag = 1, label = Message.Label.REPEATED)
    public List<PB_SdVsInfo> sd_vers;

}
