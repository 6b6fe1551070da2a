package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 单元测试，日程信息
 * 
 */
public final class PB_SdInfoUnitTest extends Message {

    /**
     * 日程列表
     */
    @ProtoField(tag = 1, label = Message.Label.REPEATED)
    public List<PB_SdInfo> sd_infos;

    /**
     * 对应的标准首次提醒时间，与sd_infos列表一一对应
     * @optional
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public List<Long> std_fist_awoke_times;

    /**
     * 对应的标准下次提醒时间，与sd_infos列表一一对应
     * @optional
     */
    @ProtoField(tag = 3, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public List<Long> std_last_awoke_times;
}
