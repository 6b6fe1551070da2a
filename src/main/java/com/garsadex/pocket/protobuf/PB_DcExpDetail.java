package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

//物流详情
public final class PB_DcExpDetail extends Message {

	//时间
	@ProtoField(tag = 1, type = STRING)
	public String time;

	//内容
	@ProtoField(tag = 2, type = STRING)
	public String context;
}
