/*
 * Reply to an SMS send: a result with 0 for success, a check flag that matters only when result is
 * non-zero, the remaining and billed message counts, and the sensitive words that were found.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 供应商短信发送回复
 * 
 */
public final class PB_CustmSmsSendRsp extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result; /* 0 成功完成 */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer check_result;   /* result不是0时，0 需要判断短信敏感词过滤，1 不影响 */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long remain;      /* 剩余条数 */
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long bill;        /* 本次发送条数 */
    @ProtoField(tag = 5, type = Datatype.STRING, label = Label.REPEATED)
    public List<String> key_words;    /* 敏感词列表 */
    
}
