package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * PB_CustmContactMultiSearchRsp
 * (联系人多条件高级搜索应答信息)
 * message PB_CustmContactMultiSearchRsp
 * {
 * optional int32      result   = 1; // 0 表示拉取数据成功
 * optional int32      total   = 2; // 联系人
 * repeated PB_CustmSearchContact  contacts   = 3;//监控的变化信息
 * optional int32      ended   = 4;//如果ended
 * }*/
public final class PB_CustmContactMultiSearchRsp extends Message {

    //0 表示拉取数据成功
    @ProtoField(tag = 1, type = INT32)
    public Integer result;

    //联系人总数
    @ProtoField(tag = 2, type = INT32)
    public Integer total;

    //监控的变化信息
    @ProtoField(label = REPEATED, tag = 3)
    public List<PB_CustmSearchContact> contacts;

    //如果ended = 1 表示服务器端已经没有更多的数据
    @ProtoField(tag = 4, type = INT32)
    public Integer ended;

}
