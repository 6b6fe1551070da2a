package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 一个域内任务的总数据
 */
public final class PB_TaskDomainTotal extends Message {
	
	/**
	 * 结果
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	
	/**
	 * 域id
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long did;
	
	/**
	 * todo数
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long uf_tks_total;
	
	/**
	 * favor数
	 */
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long f_tks_total;
}
