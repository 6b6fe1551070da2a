package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 查找客户的返回协议
 * 
 */
public final class PB_RstFindInnerPersonRsp extends Message {

	/** 返回 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/** 查询结果 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_InnerPerson> persons;

	/** 下次查询使用的pid */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long next_pid;

}
