/*
 * Wire message sent with a person ID and an acted-on person ID. Its notify_type (tag 3) and
 * udversion (tag 15) fields are INT32 here, while PB_PersonPersonInfoContral uses the same names
 * and tags as BOOL.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PersonPersonInfo extends Message {

	/** 本人ID */
	@ProtoField(tag=1,type=Message.Datatype.INT64)
	public Long pid;
	
	/** 被操作人ID */
	@ProtoField(tag=2,type=Message.Datatype.INT64)
	public Long a_pid;
	
	/** 询问BOOL类型通知类型
	 *  服务端返回INT32类型的通知类型 
	 *  客户端用通知类型来区分通知的是自己还是别人 */
	@ProtoField(tag=3,type=Message.Datatype.INT32)
	public Integer notify_type;
	
	/** 询问BOOL类型检查头像版本是否需要更新,如果需要字段存在返回INT32类型的版本号，需要更新协议 PB_PersonFetchAvatarReq 填充版本号 */
	@ProtoField(tag=15,type=Message.Datatype.INT32)
	public Integer udversion;
}
