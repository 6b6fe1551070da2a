package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 搜索日程信息的返回消息
 * 
 */
public final class PB_SdSearchRsp extends Message {

    /**
     * 请求执行的结果，1:成功，非1:失败
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 请求的新日程
     * @optional
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_SdInfo> sds;

    /**
     * 不再查询到数据了
     * @optional
     */
    @ProtoField(tag = 3, type = Message.Datatype.BOOL)
    public Boolean end;

}
