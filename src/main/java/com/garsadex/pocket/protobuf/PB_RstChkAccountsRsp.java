package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 检测账号的返回协议
 * 
 */
public final class PB_RstChkAccountsRsp extends Message {

	/** 返回 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/** 每个账号的检测结果 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_RstChkAccountResult> detail_result;

}
