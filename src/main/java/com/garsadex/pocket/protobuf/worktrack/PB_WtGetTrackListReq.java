package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 
 * 获取轨迹列表请求
 * 
 */
public final class PB_WtGetTrackListReq extends Message {

	/**
	 * 分析时间
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long date;

	/**
	 * 角色信息
	 */
	@ProtoField(tag = 2, type = Datatype.INT32, label = Label.REPEATED)
	public List<Integer> type;

	/**
	 * 起始时间
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long start_time;

	/**
	 * 起始pid
	 */
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long start_pid;

	/**
	 * 本地获取个数
	 */
	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer count;

	/**
	 * 本地已有的轨迹
	 */
	@ProtoField(tag = 6, label = Label.REPEATED)
	public List<PB_UserOneDayTrack> local;
}
