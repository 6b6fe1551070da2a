package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取公海回包
 */
public final class PB_CustmModuleGetListRsp extends Message {

    /**
     * 0：成功
     * -1：失败
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    /**
     * 需要更新的数据
     */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Customer> updates;
    /**
     * 删除的客户编号
     */
    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> dels;
    /**
     * 0表示还有更多
     * 1表示已经没有更多
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer ended;
}
