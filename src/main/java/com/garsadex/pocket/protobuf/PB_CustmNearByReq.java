package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 请求附近客户request
 */
public final class PB_CustmNearByReq extends Message {

    /**
     * 在当前位置半径distance以内搜索
     * 单位：米
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer distance;
    /**
     * 当前的签到位置（经纬度参数）
     */
    @ProtoField(tag = 1)
    public PB_MapPostion current_pos;
    /**
     * 客户搜索方式 {@link PB_CustmSearchType}
     */
    @ProtoField(tag = 3, type = Datatype.ENUM)
    public PB_CustmSearchType type;
    /**
     * 获取客户数
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer count;
    /**
     * 摸一次查询的最后一个,再次查询的参数
     */
    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long start_custmid;
    /**
     * 新建一个本地附近的(这里是对Ver已经有的不在进行下发)
     */
    @ProtoField(tag = 6, type = Datatype.INT64,label = Label.REPEATED)
    public List<Long> local_cids;
}
