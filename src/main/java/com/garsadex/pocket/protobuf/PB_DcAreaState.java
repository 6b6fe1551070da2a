package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

//某个国家的地区信息
public final class PB_DcAreaState extends Message {

	//国家代码
	@ProtoField(tag = 1, type = INT32)
	public Integer state_code;

	//省-列表
	@ProtoField(tag = 2, label = REPEATED)
	public List<PB_DcAreaProvince> provinces;

	//版本号
	@ProtoField(tag = 3, type = INT32)
	public Integer version;

}
