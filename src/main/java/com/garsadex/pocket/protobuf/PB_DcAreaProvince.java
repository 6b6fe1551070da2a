package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

//省
public final class PB_DcAreaProvince extends Message {

	//名称
	@ProtoField(tag = 1, type = STRING)
	public String name;

	//市-列表
	@ProtoField(tag = 2, label = REPEATED)
	public List<PB_DcAreaCity> citys;

}
