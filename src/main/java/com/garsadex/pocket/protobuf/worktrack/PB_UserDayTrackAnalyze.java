package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 当天的轨迹信息的
 * 
 */
public final class PB_UserDayTrackAnalyze extends Message {

	/**
	 * 日期
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long date;

	/**
	 * 角色信息
	 */
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer type;

	/**
	 * 当天离线时间
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long lost_time;

	/**
	 * 移动距离
	 */
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long move_distance;

	/**
	 * 手机型号
	 */
	@ProtoField(tag = 5, label = Label.REPEATED)
	public List<PB_WtPhoneInfo> phones;

	/**
	 * 应用信息
	 */
	@ProtoField(tag = 6, label = Label.REPEATED)
	public List<PB_WtAppInfo> apps;

}
