package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

// 首页数据
public final class PB_DcHomePage extends Message {

	//版本号
	@ProtoField(tag = 2, type = INT32)
	public Integer version;

	//首页子项
	@ProtoField(tag = 1, label = REPEATED)
    public List<PB_DcHomePageItem> hp_items;
}
