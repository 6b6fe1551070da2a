/*
 * Reply to PB_SdGetReq with a result code, the fetched PB_SdInfo entries and INT32 detail_result
 * codes; read those codes by @ProtoEnum number, so 2 means SD_GET_LAST_VERSION, whereas ordinal 2
 * is SD_GET_LOW_VERSION.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取日程信息的返回消息
 * 
 */
public final class PB_SdGetRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 请求的新日程
     * @optional
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_SdInfo> sd_infos;

    /**
     * 每个日程的同步状态码，详见PB_SdGetResult
     * @optional
     */
    @ProtoField(tag = 3, label = Message.Label.REPEATED, type = Message.Datatype.INT32)
    public List<Integer> detail_result;
}
