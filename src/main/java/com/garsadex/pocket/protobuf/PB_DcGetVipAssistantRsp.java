package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

//VIP客户经理通知 应答
public final class PB_DcGetVipAssistantRsp extends Message {

	//错误码
	@ProtoField(tag = 1, type = INT32)
	public Integer result;

	// Vip客户经理-列表
	@ProtoField(tag = 2, label = REPEATED)
	public List<PB_DcVipAssistant> assistants;

}
