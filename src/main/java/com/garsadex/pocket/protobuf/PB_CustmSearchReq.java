package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 客户搜索请求
 */
public final class PB_CustmSearchReq extends Message {

    /**
     * 本地客户编号
     */
    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> local_custmids;
    /**
     * 客户，联系人，所有
     * {@link PB_CustmSearchType}
     */
    @ProtoField(tag = 2, type = Datatype.ENUM)
    public PB_CustmSearchType type;
    /**
     * 一次获取多少个
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer count;
    /**
     * 搜索的关键字
     */
    @ProtoField(tag = 3, type = Datatype.STRING)
    public String key;
    /**
     * 优先级
     * {@link PB_CustmSearchPriority}
     */
    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer priority;
    /**
     * 搜索方式
     * 1，我管理的客户
     * {@link PB_Scope}
     */
    @ProtoField(tag = 7, type = Datatype.INT32)
    public Integer scope;
    /**
     * 属性ID{@link PB_SelfPropType}
     */
    @ProtoField(tag = 8, type = Datatype.INT32)
    public Integer prop_id;
}
