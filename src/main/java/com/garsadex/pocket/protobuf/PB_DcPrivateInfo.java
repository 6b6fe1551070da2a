package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

// 私有化部署信息
public final class PB_DcPrivateInfo extends Message {

	//人数最大限制
	@ProtoField(tag = 1, type = INT32)
	public Integer limit;

	//开始时间
	@ProtoField(tag = 2, type = INT64)
	public Long start;

	//结束时间
	@ProtoField(tag = 3, type = INT64)
	public Long end;

	//序列号sn
	@ProtoField(tag = 4, type = STRING)
	public String sn;

}
