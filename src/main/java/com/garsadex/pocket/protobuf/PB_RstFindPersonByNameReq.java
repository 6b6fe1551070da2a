package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 查找客户的一般信息的请求协议
 * 
 */
public final class PB_RstFindPersonByNameReq extends Message {

	/** 单位id */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	/** 需要查找名字字符串列表 */
	@ProtoField(tag = 2, type = Datatype.STRING, label = Label.REPEATED)
	public List<String> findkeys;

}
