/*
 * Reply with an INT32 result and two repeated lists, PB_Legwork under tag 2 and PB_CusTalk under
 * tag 3, so each record kind decodes into its own list.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetFollowUpsRsp extends Message {

	/**
	 * 返回值
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 返回的数据
	 */
	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_Legwork> legworks;

	/**
	 * 返回的数据
	 */
	@ProtoField(label = Label.REPEATED, tag = 3)
	public List<PB_CusTalk> talks;

}
