package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Report request with several conditions, one count each.
 */
public final class PB_OrderWorkReportReq extends Message {

	/**
	 * 统计条件
	 */
	@ProtoField(tag = 1, label = Label.REPEATED)
	public List<PB_OrderWorkReportCond> cond;
}
