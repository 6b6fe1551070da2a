/*
 * Root of a label tree: a version and the top-level PB_CustmLabelRecord list; version sits at tag
 * 2 and clbls at tag 1, whatever their order here.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmLabelDoc extends Message {

	/**
	 * 4位 主版本号 4位 辅版本号
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long version;

	/**
	 * 标签
	 */
	@ProtoField(label = Message.Label.REPEATED, tag = 1)
	public List<PB_CustmLabelRecord> clbls;

}
