package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 获取部门日期统计列表回复协议 **/
public final class PB_WaDaDateSumListRsp extends Message {

	// 错误码
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	// 日期统计列表
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_WaDaDateSum> sums;

	// 从有效绑定时间参数里面取出来的考勤生效状态
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer bound_status;
}
