package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 创建和修改日程信息的返回消息
 * 
 */
public final class PB_SdModifyRsp extends Message {

    /**
     * 日程全局唯一ID，返回请求的创建的日程ID
     */
    @ProtoField(tag = 9, type = Message.Datatype.INT64)
    public Long sid;

    /**
     * 请求执行的结果，1:成功，非1:创建/编辑失败
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 日程信息的版本号
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer version;

    /**
     * 修改时间
     * @optional
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long modify_time;

    /**
     * 日程如果是定时日程，表明该日程是否完结
     * @optional
     */
    @ProtoField(tag = 5, type = Message.Datatype.BOOL)
    public Boolean valid;

    /**
     * 上次提醒时间
     * @optional
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long last_awoke_time;

    /**
     * 下次进行调度时间
     * @optional
     */
    @ProtoField(tag = 6, type = Message.Datatype.INT64)
    public Long next_schedule_time;

    /**
     * 上次进行调度时间
     * @optional
     */
    @ProtoField(tag = 7, type = Message.Datatype.INT64)
    public Long last_schedule_time;

    /**
     * 对象交接状态{@link com.garsadex.pocket.protobuf.PB_SdQuitStatus}
     * @optional
     */
    @ProtoField(tag = 8, type = Message.Datatype.INT32)
    public Integer quit_status;
}
