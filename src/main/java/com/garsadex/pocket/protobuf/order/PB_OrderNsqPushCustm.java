package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Customer change event for an enterprise (did) and customer (cid); type selects the kind of
 * change.
 */
public final class PB_OrderNsqPushCustm extends Message {

    /**
     * 企业id
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;

    /**
     * 客户id
     */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long cid;

    /**
     * 时间
     */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long time;

    /**
     * 0=创建客户,1=编辑客户,2=转移客户到公海,3=签收公海客户,4=删除客户,5个人活动发生变化,6最近联系人发生变化
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer type;
}
