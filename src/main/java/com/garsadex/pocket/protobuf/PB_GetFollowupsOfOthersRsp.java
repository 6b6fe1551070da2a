/*
 * Reply carrying an INT32 result, two repeated INT64 id lists, lwid_dels and tkid_dels, repeated
 * PB_Legwork and PB_CusTalk lists, and an INT64 readpoint_time under tag 6.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Every field here is optional or repeated; a null readpoint_time or an empty list means that
 * field was not sent.
 */
public final class PB_GetFollowupsOfOthersRsp extends Message {

	/**
	 * 返回值
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 已经删除了的拜访的id
	 */
	@ProtoField(label = Label.REPEATED, tag = 2, type = Datatype.INT64)
	public List<Long> lwid_dels;

	/**
	 * 已经删除了的跟进的id
	 */
	@ProtoField(label = Label.REPEATED, tag = 3, type = Datatype.INT64)
	public List<Long> tkid_dels;

	/**
	 * 返回的数据
	 */
	@ProtoField(label = Label.REPEATED, tag = 4)
	public List<PB_Legwork> legworks;

	/**
	 * 返回的数据
	 */
	@ProtoField(label = Label.REPEATED, tag = 5)
	public List<PB_CusTalk> talks;


	/**
	 * 已读时间点
	 */
	@ProtoField(tag = 6, type = Datatype.INT64)
	public Long readpoint_time;

}
