package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取某天的提醒数据
 *
 */
public class PB_SdRemindGetTodayListRsp extends Message {
    /**
     * 请求执行的结果，1:成功，非1:失败
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public int result;

    /**
     * 要删除的Sid集合
     * @optional
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public List<Long> delete_sids;

    /**
     * 最新的列表
     * @optional
     */
    @ProtoField(tag = 3, label = Message.Label.REPEATED)
    public List<PB_SdInfo> valid_sd_infos;
}
