/*
 * Multi-criteria customer search request. Most text criteria, such as name, addr, contact,
 * custmno, websites and introduction, sit next to an integer no_* flag read per PB_Search_State.
 * Labels and dynamic properties use repeated no_labels and no_selfprops lists instead of one flag.
 * Time filters come as PB_CustmSearchTime ranges, and cids limits the search to the given
 * customers. Paging uses size and skip, and ordering uses sorttype together with prop_id.
 * PB_CustmMultiSearchRsp answers with total, one page of custms and ended.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Wire matches fields by tag number, not by declaration order, so changing a tag breaks peers that
 * still use the old number. In skip, send the count already loaded: after two pages of size 20,
 * the next request sends skip 40 and size 20. Keep that up until a reply returns ended 1.
 * follower_pids and follower_gids are both repeated int64 lists, and follows takes a
 * PB_Search_Compare value.
 */
public final class PB_CustmMultiSearchReq extends Message {

    /**
     * 客户名称
     */
    @ProtoField(tag = 1, type = Datatype.STRING)
    public String name;
    /**
     * 客户地址
     */
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String addr;
    /**
     * 排除存在客户地址的记录 {@link PB_Search_State}
     */
    @ProtoField(tag = 3,type = Datatype.INT32)
    public Integer no_addr;
    /**
     * 联系人名
     */
    @ProtoField(tag = 4, type = Datatype.STRING)
    public String contact;
    /**
     * 排除存在联系人名的记录 {@link PB_Search_State}
     */
    @ProtoField(tag = 5,type = Datatype.INT32)
    public Integer no_contact;
    /**
     * 当前负责人 id或组id
     */
    @ProtoField(tag = 6, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> follower_pids;
    /**
     * 负责人的组id
     */
    @ProtoField(tag = 7, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> follower_gids;
    /**
     * 负责人数[between and, >=, <=, =] {@link PB_Search_Compare}
     */
    @ProtoField(tag = 8, type = Datatype.INT32)
    public Integer follows;
    /**
     * 客户编号
     */
    @ProtoField(tag = 9, type = Datatype.STRING)
    public String custmno;
    /**
     * 排除存在客户编号的记录 {@link PB_Search_State}
     */
    @ProtoField(tag = 10,type = Datatype.INT32)
    public Integer no_custmno;
    /**
     * 网址
     */
    @ProtoField(tag = 11, type = Datatype.STRING)
    public String websites;
    /**
     * 排除存在网址的记录 {@link PB_Search_State}
     */
    @ProtoField(tag = 12,type = Datatype.INT32)
    public Integer no_websites;
    /**
     * 客户简介
     */
    @ProtoField(tag = 13, type = Datatype.STRING)
    public String introduction;
    /**
     * 排除存在客户简介的记录 {@link PB_Search_State}
     */
    @ProtoField(tag = 14,type = Datatype.INT32)
    public Integer no_introduct;
    /**
     * 标签
     */
    @ProtoField(tag = 15)
    public PB_CustmLabelDoc label;
    /**
     * 排除存在标签的记录 {@link PB_Search_State}
     */
    @ProtoField(tag = 16,type = Datatype.INT32,label = Label.REPEATED)
    public List<Integer> no_labels;
    /**
     * 添加时间
     */
    @ProtoField(tag = 17)
    public PB_CustmSearchTime create_time;
    /**
     * 修改时间
     */
    @ProtoField(tag = 18)
    public PB_CustmSearchTime modify_time;
    /**
     * 上次联系时间[between and, >=, <=, =]
     */
    @ProtoField(tag = 19, type = Datatype.INT64)
    public Long follow_interval;
    /**
     * 动态属性
     */
    @ProtoField(tag = 20, label = Label.REPEATED)
    public List<PB_CustmSearchSelfProp> selfprops;
    /**
     * 排除存在指定动态属性的记录 {@link PB_Search_State}
     */
    @ProtoField(tag = 21,type = Datatype.INT32,label = Label.REPEATED)
    public List<Integer> no_selfprops;
    /**
     * 获取个数
     */
    @ProtoField(tag = 22, type = Datatype.INT32)
    public Integer size;
    /**
     * 已经加载个数
     */
    @ProtoField(tag = 23, type = Datatype.INT32)
    public Integer skip;
    /**
     * 排序方式[a-z, z-a]
     */
    @ProtoField(tag = 24, type = Datatype.INT32)
    public Integer sorttype;
    /**
     * 属性类型
     */
    @ProtoField(tag = 25, type = Datatype.INT32)
    public Integer prop_id;
    /**
     * 搜索类型 {@link PB_CustmSearchType}
     */
    @ProtoField(tag = 26, type = Datatype.INT32)
    public Integer type;
    /**
     * 客户列表
     */
    @ProtoField(tag = 27, type = Datatype.INT64,label = Label.REPEATED)
    public List<Long> cids;
}
