package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

// 首页数据 详项
public final class PB_DcHomePageItem extends Message {

	//排序id
	@ProtoField(tag = 1, type = INT64)
	public Long order_id;

	//标题
	@ProtoField(tag = 2, type = STRING)
	public String title;

	//内容
	@ProtoField(tag = 3, type = STRING)
	public String content;

	//附件-列表
	@ProtoField(tag = 4, label = REPEATED)
    public List<PB_Attachment> atts;
}
