package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 检测账号的请求协议
 * 
 */
public final class PB_RstChkAccountsReq extends Message {

	/** 账号列表 */
	@ProtoField(tag = 1, type = Datatype.STRING, label = Label.REPEATED)
	public List<String> accounts;

	/** 所在单位id */
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
	public Long did;

}
