/*
 * Wire message pairing a person ID with an INT64 total version and an INT32 count. All three
 * fields are marked REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 人员模块单个版本信息 */
public final class PB_PersonVersion extends Message {

	@ProtoField(label=Message.Label.REQUIRED,tag=1,type=Message.Datatype.INT64)
	public Long pid;
	
	/**
	 * The total version is INT64, unlike the INT32 count in tag 3.
	 */
	@ProtoField(label=Message.Label.REQUIRED,tag=2,type=Message.Datatype.INT64)
	public Long totalversion;
	
	@ProtoField(label=Message.Label.REQUIRED,tag=3,type=Message.Datatype.INT32)
	public Integer num;

}
