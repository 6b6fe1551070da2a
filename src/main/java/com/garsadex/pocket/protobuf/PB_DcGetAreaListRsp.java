package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

//获取省市县地区列表 应答
public final class PB_DcGetAreaListRsp extends Message {

	//错误码
	@ProtoField(tag = 1, type = INT32)
	public Integer result;
	
	//本层地区-列表
	@ProtoField(tag = 2, label = REPEATED)
	public List<PB_DcArea> areas;

}
