package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 取得一个域中的任务总数
 */
public final class PB_TaskGetDomainsTotalReq extends Message {
	
	/**
	 * 域ids
	 */
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> dids;
	
}
