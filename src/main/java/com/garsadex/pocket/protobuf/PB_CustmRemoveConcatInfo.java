package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 下发的接触联系人更新类型
 */
public final class PB_CustmRemoveConcatInfo extends Message {
    /**
     *客户编号
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long cid;
    /**
     *联系人编号列表
     */
    @ProtoField(tag = 2, type = Datatype.INT64,label = Label.REPEATED)
    public List<Long> contactids;
}
