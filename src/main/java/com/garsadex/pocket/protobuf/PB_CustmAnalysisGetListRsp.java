package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * 客户分析 获取符合条件下的客户列表
 */
public final class PB_CustmAnalysisGetListRsp extends Message 
{
	//响应结果
	@ProtoField(tag = 1, type= INT32)
	public Integer result;
	//客户列表 
	@ProtoField(tag = 2, label = REPEATED)
	public List<PB_Customer> custms;
	//结束标识  1：已结束 
	@ProtoField(tag = 3, type= INT32)
	public Integer ended;
}
