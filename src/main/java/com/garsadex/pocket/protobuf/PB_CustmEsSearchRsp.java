/*
 * Returns one page of customers for a customer search, with a result code, the search type and an
 * end flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 *PB_CustmEsSearchRsp
 *
 */
public final class PB_CustmEsSearchRsp extends Message {

    //通用应答接口success000,system_error：1表示系统错误
    @ProtoField(tag = 1, type = INT32)
    public Integer result;

    @ProtoField(label = REPEATED, tag = 2)
    public List<PB_Customer> custms;

    /**
     * 如果ended  = 1 则表示已经对当前搜索条件搜索完成，后续无数据返回
     * 对全部客户权限执行一次搜索即为完成（注意，仅指模糊搜索，即不按公司、客户类型等术语进行的搜索）
     * 每次搜索后如果ended = 1，应记录下这一消息，后面再执行相同的搜索，服务器就可以直接返回空
     */
    @ProtoField(tag = 4, type = INT32)
    public Integer ended;

    /**
     * Declared after tag 4, but Wire matches fields by tag, so declaration order does not change
     * the encoding.
     */
    @ProtoField(tag = 3, type = INT32)
    public Integer type;

}
