/*
 * Wire protobuf message for one sub-task record with ids did, send_id and sub_id, the gw_number
 * and gw_send_id fields, a bill count, a status, the target mobiles, the content and repeated
 * PB_Attachment results.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 群发结果详情
 *
 */
public final class PB_DsSendDetail extends Message {

	public PB_DsSendDetail() {
    }
    
    @ProtoField(tag = 1, type = Datatype.INT64)			// 域id
    public Long did;
    
    @ProtoField(tag = 2, type = Datatype.INT64)			// 群发id
    public Long send_id;
    
    @ProtoField(tag = 3, type = Datatype.INT32)			// 子id
    public Integer sub_id;
    
    /**
     * gw_number is an optional INT32; like every field here, it is null when absent from the
     * decoded bytes.
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer gw_number;
    
    @ProtoField(tag = 5, type = Datatype.STRING)		// 发送id
    public String gw_send_id;
    
    @ProtoField(tag = 6, type = Datatype.INT64)			// 收费短信
    public Long bill_cnt;
    
    /**
     * send_status is a plain INT32, so values outside 0 to 4 decode without error and must be
     * handled by the reader.
     */
    @ProtoField(tag = 7, type = Datatype.INT32)			// 群发子任务状态,0为未知，1为发送中，2为全部成功，3为失败，4为部分成功
    public Integer send_status;
    
    @ProtoField(tag = 8, type = Datatype.STRING, label = Label.REPEATED)			// 群发手机号
    public List<String> mobiles;
    
    @ProtoField(tag = 9, type = Datatype.STRING)		// 群发短信内容
    public String content;
    
    /**
     * reason holds a repeated list of PB_Attachment messages, not strings.
     */
    @ProtoField(tag = 10, label = Label.REPEATED)		// 群发结果
    public List<PB_Attachment> reason;
}
