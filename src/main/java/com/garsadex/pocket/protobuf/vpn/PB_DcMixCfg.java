package com.garsadex.pocket.protobuf.vpn;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 混排配置
 * 
 */
public final class PB_DcMixCfg extends Message {

	/**
	 * 类型
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer type;

	/**
	 * 混排的json配置
	 */
	@ProtoField(tag = 2, type = Datatype.STRING)
	public String cfg;

	/**
	 * 版本
	 */
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer version;

}
