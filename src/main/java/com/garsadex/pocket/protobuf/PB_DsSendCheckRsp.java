/*
 * Wire protobuf response with seven optional fields: an INT32 result, a check_result, a remaining
 * send count, a send window given as two INT64 times, a sign string and a bill_border flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 发送短信权限检查响应
 *
 */
public final class PB_DsSendCheckRsp extends Message {

	public PB_DsSendCheckRsp() {
    }

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
    /**
     * check_result is a plain INT32, not an enum field, so Wire decodes any number here without
     * checking it against PB_DsSendCheckResult.
     */
    @ProtoField(tag = 2, type = Datatype.INT32)					
    public Integer check_result;								// 短信检查结果，值类型：PB_DsSendCheckResult
    
    @ProtoField(tag = 3, type = Datatype.INT32)					
    public Integer remain_send_cnt;								// 可发送短信的条数
    
    @ProtoField(tag = 4, type = Datatype.INT64)					
    public Long send_begin_time;								// 可发送时间开始
    
    @ProtoField(tag = 5, type = Datatype.INT64)					
    public Long send_end_time;									// 可发送时间结束
    
    @ProtoField(tag = 6, type = Datatype.STRING)					
    public String sign;											// 签名
    
    @ProtoField(tag = 7, type = Datatype.INT32)					
    public Integer bill_border;									// 是否超过最高计费，1：超过。0：没有超过
}
