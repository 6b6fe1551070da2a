/*
 * One customer-talk record. It holds the ids tkid, did, uid, gid, cusid, saleid and sms_uid, an
 * INT32 version, text content, a list of attachments, and publish and modify times. Every field is
 * optional, so any of them may be null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

/**
 * 客户洽谈
 */
public final class PB_CusTalk extends Message {

	@ProtoField(tag=1, type=INT64)
	public Long tkid;
	
	@ProtoField(tag=2, type=INT64)
	public Long did;
	
	@ProtoField(tag=3, type=INT64)
	public Long uid;
	
	@ProtoField(tag=4, type=INT64)
	public Long gid;
	
	/**
	 * ver is INT32, while every id field in this class is INT64.
	 */
	@ProtoField(tag=5, type=INT32)
	public Integer ver;
	
	@ProtoField(tag=11, type=INT64)
	public Long cusid;
	
	@ProtoField(tag=12, type=STRING)
	public String content;

    /**
     * Attachments are nested PB_Attachment messages, with zero or more per record.
     */
    @ProtoField(tag = 13, label = Label.REPEATED)
    public List<PB_Attachment> atts;

	@ProtoField(tag = 14, type=INT64)
	public Long saleid;
	
	@ProtoField(tag=15, type=INT64)
	public Long sms_uid;

    /**
     * Tags jump from 15 to 21 for the time fields; peers must use these same numbers.
     */
    @ProtoField(tag=21, type=INT64)
    public Long publish_time;
    
    @ProtoField(tag=22, type=INT64)
    public Long modify_time;

}
