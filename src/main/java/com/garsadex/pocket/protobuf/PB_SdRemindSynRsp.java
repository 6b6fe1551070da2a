package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 提醒数据上传返回
 *
 */
public class PB_SdRemindSynRsp extends Message {
    /**
     * 请求执行的结果，1:成功，非1:创建/编辑失败
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 同步的条数
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long syn_num;

    /**
     * 要删除的sid
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long delete_sids;

    /**
     * 最新的日程信息列表
     */
    @ProtoField(tag = 4,label = Label.REPEATED)
    public List<PB_SdInfo> valid_sd_infos;
}
