package com.garsadex.pocket.protobuf.vpn;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取混排配置
 * 
 */
public final class PB_DcGetMixCfgRsp extends Message {

	/**
	 * 结果
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 配置
	 */
	@ProtoField(tag = 2)
	public PB_DcMixCfg cfg;

}
