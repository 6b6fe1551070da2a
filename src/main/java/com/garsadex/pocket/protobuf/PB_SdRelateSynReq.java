package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 一般关联模块进行工作圈记录同步信息的请求消息，某些模块内容修改时，触发其下建立的工作圈会相应产生更新，通知工作圈数据进行同步
 * 
 */
public final class PB_SdRelateSynReq extends Message {

    /**
     * 关联记录ID
     * @optional
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long id;

    /**
     * 模块标识，与{@link com.garsadex.pocket.protobuf.PB_SdRelateModule}对应
     * @optional
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer module;

    /**
     * 已经处理的已失效的但再次上传的日程最大的sid
     * @optional
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long invalid_last_sid;

    /**
     * 保留字段
     * @optional
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long invalid_last_awoke_time;

    /**
     * 按照讨论失败次数降序排序的整数，用于达到某个值自动再尝试失效日程，-1表示是首次上传的未失效的
     * @optional
     */
    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public Integer count;

    /**
     * 上传的未失效的sid、版本号、夏令时对应的日程创建/最后提醒时间列表
     * @optional
     */
    @ProtoField(tag = 6, label = Message.Label.REPEATED)
    public List<PB_SdVsInfo> valid_vs_infos;

    /**
     * 上传的已失效的sid、版本号、夏令时对应的日程创建/最后提醒时间列表
     * @optional
     */
    @ProtoField(tag = 7, label = Message.Label.REPEATED)
    public List<PB_SdVsInfo> invalid_vs_infos;

    /**
     * 保留字段
     * @optional
     */
    @ProtoField(tag = 8, type = Message.Datatype.INT64)
    public Long invalid_last_schedule_time;
}
