package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 日程信息数据结构
 * 
 */
public final class PB_SdInfo extends Message {

    /**
     * 日程全局唯一ID
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long sid;

    /**
     * 日程文本内容，可能有多个附件，每个附件一个BinInfo，详见PB_Attachment
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_Attachment> contents;

    /**
     * 开始时间
     * @optional
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long begin_time;

    /**
     * 结束时间
     * @optional
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long end_time;

    /**
     * 重复提醒类别，详见PB_SdRepeatType
     * @optional
     */
    @ProtoField(tag = 6, type = Message.Datatype.INT32)
    public Integer repeat_type;

    /**
     * 频率
     * @optional
     */
    @ProtoField(tag = 7, type = Message.Datatype.INT32)
    public Integer repeat_frequency;

    /**
     * 上次提醒时间
     * @optional
     */
    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long awoke_time;

    /**
     * 重复结束时间
     * @optional
     */
    @ProtoField(tag = 8, type = Message.Datatype.INT64)
    public Long repeat_end_time;

    /**
     * 上次进行调度时间
     * @optional
     */
    @ProtoField(tag = 10, type = Message.Datatype.INT64)
    public Long last_schedule_time;

    /**
     * 下次进行调度时间
     * @optional
     */
    @ProtoField(tag = 11, type = Message.Datatype.INT64)
    public Long next_schedule_time;

    /**
     * 每周提醒日列表，每个值对应周内某天，范围为1~7
     * @optional
     */
    @ProtoField(tag = 12, label = Message.Label.REPEATED, type = Message.Datatype.INT32)
    public List<Integer> repeat_days;

    /**
     * 修改时间
     * @optional
     */
    @ProtoField(tag = 13, type = Message.Datatype.INT64)
    public Long last_modify_time;

    /**
     * 创建时间
     * @optional
     */
    @ProtoField(tag = 14, type = Message.Datatype.INT64)
    public Long create_time;

    /**
     * 创建者PID
     * @optional
     */
    @ProtoField(tag = 15, type = Message.Datatype.INT64)
    public Long create_pid;

    /**
     * 日程涉及到的用户PID列表
     * @optional
     */
    @ProtoField(tag = 16, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public List<Long> awoke_pids;

    /**
     * 关联具体模块ID
     * @optional
     */
    @ProtoField(tag = 18, type = Message.Datatype.INT32)
    public Integer relate_module;

    /**
     * 具体模块内容ID，与relate_module相关联
     * @optional
     */
    @ProtoField(tag = 17, type = Message.Datatype.INT64)
    public Long relate_id;

    /**
     * 状态，详见PB_SdStatus
     * @optional
     */
    @ProtoField(tag = 20, type = Message.Datatype.INT32)
    public Integer status;

    /**
     * 日程涉及到的用户GID列表
     * @optional
     */
    @ProtoField(tag = 19, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public List<Long> awoke_gids;

    /**
     * 进入日程类型，详见PB_SdEntryType
     * @optional
     */
    @ProtoField(tag = 22, type = Message.Datatype.INT32)
    public Integer entry_type;

    /**
     * 具体模块内容ID，与relate_module相关联
     * @optional
     */
    @ProtoField(tag = 21, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public List<Long> relate_ids;

    /**
     * @optional
     */
    @ProtoField(tag = 30, type = Message.Datatype.INT32)
    public Integer version;

    /**
     * 上次提醒时间
     * @optional
     */
    @ProtoField(tag = 9, type = Message.Datatype.INT64)
    public Long last_awoke_time;
}
