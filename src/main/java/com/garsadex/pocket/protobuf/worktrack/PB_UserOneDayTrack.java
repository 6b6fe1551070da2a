package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 轨迹信息
 *
 */
public final class PB_UserOneDayTrack extends Message {

	/**
	 * 日期
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long date;

	/**
	 * 人员id
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;

	/**
	 * 路径转移距离
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long move_distance;

	/**
	 * 开机时长
	 */
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long stay_time;

	/**
	 * 离线时间
	 */
	@ProtoField(tag = 5, type = Datatype.INT64)
	public Long lost_time;

	/**
	 * 角色
	 */
	@ProtoField(tag = 6, type = Datatype.INT32)
	public Integer type;

	/**
	 * 版本号
	 */
	@ProtoField(tag = 7, type = Datatype.INT32)
	public Integer version;

	/**
	 * 加入时间
	 */
	@ProtoField(tag = 8, type = Datatype.INT64)
	public Long join_time;
}
