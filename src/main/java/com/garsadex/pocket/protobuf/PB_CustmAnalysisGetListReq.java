package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;

/**
 * 客户分析  获取符合条件下的客户列表
 */
public final class PB_CustmAnalysisGetListReq extends Message 
{

	// 分析条件 
	@ProtoField(tag = 1)
	public PB_CustmAnalysisCond cond;

	//  0：新跟进的客户, 1:新成交的客户
	@ProtoField(tag = 2, type= INT32)
	public Integer type;

	// 上一页最后一个客户的创建时间 ①排序 从大到小  ②分页
	@ProtoField(tag = 3, type= INT64)
	public Long last_lftime;

	// 页面大小
	@ProtoField(tag = 4, type= INT32)
	public Integer size;

	// 服务器分配: 首次请求传0 否则回传服务器分配值
	@ProtoField(tag = 5, type= INT64)
	public Long token;

	// 服务器分配: 首次请求传0 否则服务器分配的下次请求使用
	@ProtoField(tag = 6, type = INT64)
	public Long last_cid;
}
