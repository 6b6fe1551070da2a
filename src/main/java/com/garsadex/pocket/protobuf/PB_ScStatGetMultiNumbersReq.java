package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 取得多个销售机会数量请求
 */
public final class PB_ScStatGetMultiNumbersReq extends Message {
	/**
	 * 统计条件集合
	 */
	@ProtoField(tag = 1, label = Message.Label.REPEATED)
	public List<PB_ScStatCond> sconds;
	/**
	 * 标识符（与后台通用查询说明同）
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer flag;
}
