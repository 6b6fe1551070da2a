/*
 * Reply to the multi-criteria search: a result code, the total match count, one page of customers
 * and an ended flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Here result uses 0 for success and 1 for failure. Add the size of each custms page to the next
 * request's skip.
 */
public final class PB_CustmMultiSearchRsp extends Message {

    /**
     * 0成功
     * 1失败
     */
    @ProtoField(tag = 1,type = Datatype.INT32)
    public Integer result;
    /**
     *符合条件的总数
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer total;
    /**
     *搜索结果
     */
    @ProtoField(tag = 3,label = Label.REPEATED)
    public List<PB_Customer> custms;
    /**
     *0:不是最后
     *1:是最后
     */
    @ProtoField(tag = 4,type = Datatype.INT32)
    public Integer ended;
}
