package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

//拉取物流信息 请求
public final class PB_DcGetExpMsgReq extends Message {

	//物流公司代码
	@ProtoField(tag = 1, type = INT32)
	public Integer company_code;

	//快递单号
	@ProtoField(tag = 2, type = STRING)
	public String express_number;

	// 排序类型 默认是降序
	@ProtoField(tag = 3, type = INT32)
	public Integer detail_order;

}
