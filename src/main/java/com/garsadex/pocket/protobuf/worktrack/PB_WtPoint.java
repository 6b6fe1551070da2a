package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 轨迹点
 * 
 */
public final class PB_WtPoint extends Message {

	/**
	 * 经度
	 */
	@ProtoField(tag = 1, type = Datatype.FLOAT)
	public Float longitude;

	/**
	 * 纬度
	 */
	@ProtoField(tag = 2, type = Datatype.FLOAT)
	public Float latitude;

	/**
	 * 时间
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long time;

	/**
	 * 定位类型
	 */
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer type;

	/**
	 * 偏移值
	 */
	@ProtoField(tag = 5, type = Datatype.FLOAT)
	public Float radius;

	/**
	 * 标示信息
	 */
	@ProtoField(tag = 6, type = Datatype.STRING)
	public String addr;

}
