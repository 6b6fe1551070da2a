package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

//组产品-配置信息
public final class PB_DcPackConfig extends Message {

	//开关
	@ProtoField(tag = 2, type = INT32)
	public Integer on;

	//组产品-包含的产品id-列表
	@ProtoField(tag = 4, type = INT64, label = REPEATED)
	public List<Long> pids;

}
