package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 获取额外签到统计回复 **/
public final class PB_WaGetExtraStatSumRsp extends Message {

	// 错误码
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	// 额外签到统计
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_WaExtraStatSum> extra_stat_sums;
}
