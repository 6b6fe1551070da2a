package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

//设置开机画面 请求
public final class PB_DcSetStartImageReq extends Message {

	// 开机画面
	@ProtoField(tag = 1)
	public PB_DcStartImage start_image;

}
