package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 一般关联模块进行工作圈记录同步信息的返回消息
 * 
 */
public final class PB_SdRelateSynRsp extends Message {

    /**
     * 返回码，1:成功
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 相对于上传的sid、版本号、夏令时对应的日程创建/最后提醒时间列表，服务器端合并后的新的或是需要更新的日程信息列表
     * @optional
     */
    @ProtoField(tag = 3, label = Message.Label.REPEATED)
    public List<PB_SdInfo> valid_sd_infos;

    /**
     * 相对于上传的sid、版本号、夏令时对应的日程创建/最后提醒时间列表，服务器端合并后的需要删除的日程
     * @optional
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED, type = Message.Datatype.INT64)
    public List<Long> delete_sids;

    /**
     * 相对于上传的已失效的sid、版本号、夏令时对应的日程创建/最后提醒时间列表，服务器端合并后的已再次失效的但再次上传的方便客户端缓存的日程
     * @optional
     */
    @ProtoField(tag = 4, label = Message.Label.REPEATED)
    public List<PB_SdInfo> invalid_sd_infos;
}
