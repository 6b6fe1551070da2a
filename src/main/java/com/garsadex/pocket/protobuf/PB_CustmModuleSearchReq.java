package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 客户搜索request
 */
public final class PB_CustmModuleSearchReq extends Message {
    /**
     * 客户搜索类型
     */
    public enum PB_SearchType {
        /**
         * 全部
         */
        @ProtoEnum(3)
        ALL,
        /**
         * 只搜索公海
         */
        @ProtoEnum(4)
        PUBLICSEA
    }

    /**
     * 搜索关键字
     */
    @ProtoField(tag = 1, type = Datatype.STRING)
    public String key;
    /**
     * 搜索范围 {@link PB_SearchType}
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer type;
    /**
     * 排序类型 {@link PB_CustmSortType}
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer scope;
    /**
     * 按属性排序时此字段表示属性类型{@link PB_SelfPropType}
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer prop_id;
    /**
     * 包含客户编号
     */
    @ProtoField(tag = 5, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> include_custmids;
    /**
     * 依然有权限的客户编号
     */
    @ProtoField(tag = 11, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> exclude_custmids;
    /**
     * 开始于编号之后
     */
    @ProtoField(tag = 8, type = Datatype.INT32)
    public Integer from;
    /**
     * 获取个数
     */
    @ProtoField(tag = 9, type = Datatype.INT32)
    public Integer size;
    /**
     * 开始就是编号之后
     */
    @ProtoField(tag = 10, type = Datatype.INT64)
    public Long psid;
}
