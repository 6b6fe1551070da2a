package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取某天的提醒数据
 *
 */
public class PB_SdRemindGetTodayListReq extends Message {
    /**
     * 列表
     */
    @ProtoField(tag = 1, label = Message.Label.REPEATED)
    public List<PB_SdVsInfo> valid_vs_infos;
}
