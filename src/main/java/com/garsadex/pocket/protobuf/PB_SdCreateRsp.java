package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 视讯创建应答
 */
public final class PB_SdCreateRsp extends Message {
	/**
	 * 结果proxy: pb_meta.rstinfo
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	/**
	 * 版本号
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer version;
	/**
	 * 视讯ID
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long id;
	/**
	 * 创建时间
	 */
	@ProtoField(tag = 4, type = Message.Datatype.INT64)
	public Long create_time;
	/**
	 * 最后一次唤醒时间（定时任务启动时间）
	 */
	@ProtoField(tag = 5, type = Message.Datatype.INT64)
	public Long last_awoke_time;
	/**
	 * 当前时间是否在视讯规则时间区间
	 */
	@ProtoField(tag = 6, type = Message.Datatype.BOOL)
	public Boolean valid;
	/**
	 * 【可为空】当前时间在区间内，下一次排程时间
	 */
	@ProtoField(tag = 7, type = Message.Datatype.INT64)
	public Long next_schedule_time;
	/**
	 * 【可为空】最一次排程时间，当前时间在规则区间内是 该值代表的是本次排程时间
	 */
	@ProtoField(tag = 8, type = Message.Datatype.INT64)
	public Long last_schedule_time;
	/**
	 * 个人视讯状态
	 */
	@ProtoField(tag = 9, type = Message.Datatype.INT32)
	public Integer quit_status;
}
