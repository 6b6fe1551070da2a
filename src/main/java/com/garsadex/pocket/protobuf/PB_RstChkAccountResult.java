package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 检测单条数据结果
 * 
 */
public final class PB_RstChkAccountResult extends Message {

	/** 账号 */
	@ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
	public String account;

	/** 检测结果 */
	@ProtoField(tag = 2, type = Datatype.ENUM, label = Label.REQUIRED)
	public PB_RstAccountStatus status;

}
