package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 客服根据关键字(手机或者名字进行搜索返回
 */
public final class PB_CustmSearchRsp extends Message {

    /**
     * 0是成功
     * 1是失败
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer  result;
    /**
     * 返回的客户列表
     */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Customer> custms;
}
