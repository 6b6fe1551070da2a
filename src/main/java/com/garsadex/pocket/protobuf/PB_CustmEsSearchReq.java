package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * 进入客户搜索页面请求
 */
public final class PB_CustmEsSearchReq extends Message {

    //客户搜索关键字：可以是客户或者联系人的名称或者联系人号码
    @ProtoField(tag = 1, type = STRING)
    public String key;

    /**
     * 获取第几页
     * 例如页数=5，每页10，返回第五页的数据
     */
    @ProtoField(tag = 2, type = INT32)
    public Integer from;

    /**
     * 获取的数量（每页返回多少条数据来着）
     */
    @ProtoField(tag = 3, type = INT32)
    public Integer size;

    /**
     * 模糊搜索类型，见 枚举 PB_CustmSearchType
     * CAT_ALL         = 1;//所有
     * CAT_CUSTM       = 2;//客户
     * CAT_CONTACT     = 3;//联系人
     * CAT_PHONE       = 4;//电话
     * CAT_ADDRESS     = 5;//地址
     * CAT_FOLLOW      = 6;//跟进
     * CAT_MEETING     = 7;//会议记录
     */
    @ProtoField(tag = 4, type = ENUM)
    public PB_CustmSearchType type;

    /**
     * 本地可以看到的customid的前缀
     * 即登陆者可以看到的customid在[priority<<32,(priority + 1)<<32]之间
     */
    @ProtoField(tag = 5, type = INT32)
    public Integer priority;

    /**
     * 暂标识登陆者是否有客户权限 0=有，1=没有权限
     */
    @ProtoField(tag = 6, type = INT32)
    public Integer scope;

    //暂标识登陆者是否有客户权限，则此值可以不起作用 -1=没有权限
    @ProtoField(tag = 7, type = INT32)
    public Integer prop_id;

    /**
     * 数据同步的时候，客户可以看到的customid的集合，通过每个数据自己算出来
     * 这个前缀本地全局记录
     */
    @ProtoField(label = REPEATED, tag = 8, type = INT64)
    public List<Long> local_custmids;

}
