package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

//推送开机画面
public final class PB_DcPushStartImage extends Message {
	//开机画面
	@ProtoField(tag = 1)
    public PB_DcStartImage start_image;

	// 状态
	@ProtoField(tag = 2, type = INT32)
	public Integer status;
}
