package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 轨迹变化
 * 
 */
public final class PB_WtChangePush extends Message {

	/**
	 * 是否是否需要定位
	 */
	@ProtoField(tag = 1, type = Datatype.BOOL)
	public Boolean need_location;

	/**
	 * 当天定位时间是否会变化
	 */
	@ProtoField(tag = 2, type = Datatype.BOOL)
	public Boolean location_time;

	/**
	 * 设置是否连续定位或者当天不定位需要自己操作
	 */
	@ProtoField(tag = 3, type = Datatype.BOOL)
	public Boolean setting;

	/**
	 * 定位时间点变化
	 */
	@ProtoField(tag = 4, type = Datatype.BOOL)
	public Boolean frequency;

}
