package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

//开机画面
public final class PB_DcStartImage extends Message {

	//画面附件-列表
	@ProtoField(tag = 1, label = REPEATED)
	public List<PB_Attachment> images;

	//版本号
	@ProtoField(tag = 2, type = INT32)
	public Integer version;

}
