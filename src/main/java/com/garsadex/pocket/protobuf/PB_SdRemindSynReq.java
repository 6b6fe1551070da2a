package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 提醒数据上传请求
 *
 */
public class PB_SdRemindSynReq extends Message {
    /**
     * 前面创建的列表数据，或者是待办列表的数据
     */
    @ProtoField(tag = 2,label = Label.REPEATED)
    public List<PB_SdVsInfo> valid_vs_infos;

    /**
     * 同步类型
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer syn_type;
}
