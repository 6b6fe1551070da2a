/*
 * Request that sends a supplier SMS to the customers matched by cond. It carries the message text
 * and a list of customer ids to leave out.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 供应商短信发送请求：无选择则是全部，
 * 有选择则是部分，部分时需要判断是否存在***，***存在发送时需要替换为供应商姓名
 * 
 */
public final class PB_CustmSmsSendReq extends Message {
    
    @ProtoField(tag = 1)
    public PB_CustmFilter cond;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String message;        /* 短信内容 */
    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> except_cids;
    
}
